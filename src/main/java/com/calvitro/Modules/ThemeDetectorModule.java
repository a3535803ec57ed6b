package com.calvitro.Modules;

import android.content.res.Configuration;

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

        // The app-wide default set through AppCompatDelegate decides when it is yes or no; otherwise
        // the device's current dark-mode setting does.
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();

        switch (currentNightMode) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                theme = "light";
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                theme = "dark";
                break;
            // Follow-system, auto-battery and unspecified modes read the device's configuration.
            default:
                int uiMode = getReactApplicationContext().getResources().getConfiguration().uiMode;
                theme = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light";
        }

        promise.resolve(theme);
    }

}
