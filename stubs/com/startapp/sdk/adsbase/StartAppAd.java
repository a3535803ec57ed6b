// Stand-in for the StartApp ad SDK, which no registry here serves: there is no splash ad to show.
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static void disableSplash() {
    }
}
