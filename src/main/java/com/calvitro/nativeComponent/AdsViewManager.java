/*
 * Exposes a StartApp Banner to React Native as a native view named "AdsView". Each banner instance
 * starts loading an ad as soon as it is created.
 */
package com.calvitro.nativeComponent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.startapp.sdk.ads.banner.Banner;

public class AdsViewManager extends SimpleViewManager<Banner> {

    public static final String TAG = "AdsView";

    ReactApplicationContext mContext;

    public AdsViewManager(ReactApplicationContext mContext){
        this.mContext = mContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected Banner createViewInstance(ThemedReactContext reactContext) {
        // Builds the banner from the application context passed to the constructor, not from the
        // themed context that React supplies.
        Banner banner = new Banner(mContext);
        banner.loadAd();
        return banner;
    }

}
