package com.calvitro.Modules;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ThemeDetectorModule extends ReactContextBaseJavaModule {

    public ThemeDetectorModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ThemeDetectorModule";
    }

    /**
     * Resolves with "light" or "dark" only.
     */
    @ReactMethod
    public void getCurrentTheme(Promise promise) {
        String theme = "light";

        // This reads the app-wide default set through AppCompatDelegate, not the device's current
        // dark-mode setting.
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();

        switch (currentNightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                theme = "light";
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                theme = "dark";
                break;
            // Follow-system, auto-battery and unspecified modes all resolve to "light".
            default:
                theme = "light";
        }

        promise.resolve(theme);
    }

}
