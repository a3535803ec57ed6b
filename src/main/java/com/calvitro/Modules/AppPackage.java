/*
 * Lists for React Native two native modules, AlarmModule and ThemeDetectorModule, both built on
 * the given React context, and a single view manager, AdsViewManager, which serves "AdsView".
 */
package com.calvitro.Modules;

import com.calvitro.nativeComponent.AdsViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands the app's native modules and its "AdsView" view manager to React Native.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new instances, and React Native keys them by the names their getName
        // returns, such as "AlarmModule".
        return Arrays.asList(new AlarmModule(reactContext), new ThemeDetectorModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.singletonList(new AdsViewManager(reactContext));
    }
}
