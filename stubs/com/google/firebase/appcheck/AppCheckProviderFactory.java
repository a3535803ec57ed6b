// Stand-in for Firebase App Check, which no registry here serves: the type of a provider factory.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
