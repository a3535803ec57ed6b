// Stand-in for the StartApp ad SDK, which no registry here serves: it keeps the calls that the app
// makes and talks to no ad server.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setTestAdsEnabled(boolean enabled) {
    }
}
