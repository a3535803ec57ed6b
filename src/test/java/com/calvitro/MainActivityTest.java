/*
 * Launches MainActivity through Robolectric and checks what its startup leaves behind: the
 * JavaScript component name, Fresco initialised, a default Firebase app, and the
 * ThemeChangeReceiver that MainApplication registers. A second test checks that the React Native
 * host hands out both packages, and that AppPackage yields exactly two modules and one view
 * manager.
 */
package com.calvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvitro.BroadcastReceiver.ThemeChangeReceiver;
import com.calvitro.Modules.AppPackage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchRunsOnCreateToItsEnd() {
        // Puts SoLoader in test mode before any React Native code runs on the JVM.
        SoLoader.setInTestMode();
        // setup drives the activity through create, start and resume, so onCreate has to finish
        // without throwing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Digital Bell Buzzer", activity.getMainComponentName());
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(FirebaseApp.getInstance());
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // ORed over every registration, so one receiver of the right class with the right
            // action is enough.
            registered |= wrapper.broadcastReceiver instanceof ThemeChangeReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_CONFIGURATION_CHANGED);
        }
        assertTrue(registered);
    }

    @Test
    public void hostHandsOutTheAppsModulesAndView() {
        List<ReactPackage> packages = JsHost.packages();
        assertTrue(packages.stream().anyMatch(p -> p instanceof MainReactPackage));
        assertTrue(packages.stream().anyMatch(p -> p instanceof AppPackage));
        // Closing the host ends its static mock of Arguments.
        try (JsHost host = new JsHost()) {
            assertEquals(Set.of("AlarmModule", "ThemeDetectorModule"), new TreeSet<>(host.modules.keySet()));
            assertEquals(Set.of("AdsView"), host.views.keySet());
        }
    }
}
