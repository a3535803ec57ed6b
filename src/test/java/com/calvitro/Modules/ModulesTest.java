/*
 * Exercises AlarmModule, ThemeDetectorModule and the AdsView view manager as React Native reaches
 * them, through a JsHost whose mocked emitter records each event sent to JavaScript. Robolectric
 * shadows expose the effects: stored preferences, started or stopped services, scheduled alarms,
 * dialogs, toasts and started activities. setUp resumes the React context with a live Activity,
 * because the dialog and settings flows need a current activity. tearDown closes the host so the
 * next test can open its own static mock.
 */
package com.calvitro.Modules;

import static android.content.Context.MODE_PRIVATE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.calvitro.JsHost;
import com.calvitro.Service.AlarmService;
import com.calvitro.Service.FCMService;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.startapp.sdk.ads.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private JsHost host;
    private AlarmModule alarm;
    private Activity activity;

    @Before
    public void setUp() {
        // A new host per test builds new module instances on a new React context.
        host = new JsHost();
        alarm = (AlarmModule) host.modules.get("AlarmModule");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes this activity the context's current activity; requestPopUpPermission starts the
        // overlay settings for a result from it.
        host.context.onHostResume(activity);
    }

    @After
    public void tearDown() {
        // Mockito allows one static mock of a class per thread, so the Arguments mock must be
        // closed before the next setUp makes another.
        host.close();
    }

    /**
     * The map the module reads: the user's number, the other party's number, the name that gets
     * stored as opponentName, and whether the user is the sender.
     */
    private static JavaOnlyMap buzz(String self, String opponent, boolean isSender) {
        return JavaOnlyMap.of("selfNumber", self, "opponentNumber", opponent, "name", "Ann", "isSender", isSender);
    }

    /**
     * The preferences that AlarmModule writes and AlarmService reads back for the overlay.
     */
    private SharedPreferences dialogData() {
        return app.getSharedPreferences("dialogData", MODE_PRIVATE);
    }

    /**
     * Pops one intent from Robolectric's started-service queue, so two calls check two starts;
     * null means nothing was started.
     */
    private String nextStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    private void click(int button) {
        // Idling runs what the click posts to the main thread, so the callback and any emitted
        // event have happened by the time it returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The payload of each "NativePermissionStatus" event: a single PermName entry.
     */
    private static JavaOnlyMap permStatus(String name) {
        return JavaOnlyMap.of("PermName", name);
    }

    @Test
    public void directBuzzerStoresTheCallerStartsTheOverlayAndVibrates() {
        // Overlay permission is granted, so directBuzzer gets past its permission check.
        ShadowSettings.setCanDrawOverlays(true);
        alarm.directBuzzer(buzz("1", "2", false));

        assertEquals("1", dialogData().getString("selfNumber", null));
        assertEquals("2", dialogData().getString("opponentNumber", null));
        assertEquals("Ann", dialogData().getString("opponentName", null));
        assertEquals(AlarmService.class.getName(), nextStartedService());
        // Android vibration patterns alternate off and on times in milliseconds: here, wait one
        // second, then vibrate one second.
        assertArrayEquals(new long[]{1000, 1000}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void directBuzzerSkipsTheUsersOwnNumberUnlessSendingAndNeedsOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        // Same number on both sides and not the sender: the buzz is the user's own and starts
        // nothing. As sender, the same numbers start the overlay.
        alarm.directBuzzer(buzz("1", "1", false));
        assertNull(nextStartedService());
        alarm.directBuzzer(buzz("1", "1", true));
        assertEquals(AlarmService.class.getName(), nextStartedService());

        // Cleared first so the emptiness check below sees only what the refused call wrote.
        dialogData().edit().clear().commit();
        ShadowSettings.setCanDrawOverlays(false);
        alarm.directBuzzer(buzz("1", "2", false));
        assertNull(nextStartedService());
        // Without overlay permission, nothing is stored and only a toast appears.
        assertTrue(dialogData().getAll().isEmpty());
        assertEquals("Please grant overlay permission to display the buzzer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiveMessageStoresAndStartsWithoutVibrating() {
        ShadowSettings.setCanDrawOverlays(true);
        // directBuzzer would skip these equal numbers, yet receiveMessage still stores them and
        // starts the overlay. A null pattern means the vibrator was never given one.
        alarm.receiveMessage(buzz("1", "1", false));

        assertEquals("Ann", dialogData().getString("opponentName", null));
        assertEquals(AlarmService.class.getName(), nextStartedService());
        assertNull(shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }

    /** Receiver class name to delay in seconds, for every alarm scheduled now. */
    private Map<String, Long> scheduled() {
        // With two alarms for one receiver, only the one read last would stay in the map.
        Map<String, Long> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            String receiver = shadowOf(scheduled.operation).getSavedIntent().getComponent().getShortClassName();
            // Rounding absorbs the milliseconds spent between scheduling and reading: an alarm due
            // 9 998 ms from now reads as 10.
            alarms.put(receiver, Math.round((scheduled.triggerAtTime - System.currentTimeMillis()) / 1000.0));
        }
        return alarms;
    }

    @Test
    public void eachAlarmTargetsItsReceiverAndEachCancelRemovesItsOwn() {
        // All three are static calls, each aimed at its own receiver class.
        AlarmModule.snoozeBuzzer();
        AlarmModule.setBuzzerTime();
        AlarmModule.setWidgetBuzzerTime();
        assertEquals(Map.of(".BroadcastReceiver.AlarmReceiver", 10L,
                ".BroadcastReceiver.BuzzAlarmReceiver", 180L,
                ".BroadcastReceiver.WidgetAlarmReceiver", 180L), scheduled());
        assertEquals("Snoozed for 10 seconds", ShadowToast.getTextOfLatestToast());

        // Each cancel removes only its own receiver's alarm: cancleSnooze the AlarmReceiver one,
        // stomAlarm the BuzzAlarmReceiver one, stomWidgetAlarm the WidgetAlarmReceiver one.
        AlarmModule.cancleSnooze();
        assertEquals(Map.of(".BroadcastReceiver.BuzzAlarmReceiver", 180L,
                ".BroadcastReceiver.WidgetAlarmReceiver", 180L), scheduled());
        alarm.stomAlarm();
        assertEquals(Map.of(".BroadcastReceiver.WidgetAlarmReceiver", 180L), scheduled());
        alarm.stomWidgetAlarm();
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void popUpPermissionDialogGrantsThroughSettingsOrDenies() {
        ShadowSettings.setCanDrawOverlays(false);
        // Permission is denied first, so the request path shows its dialog.
        assertFalse(alarm.checkPopPermission());
        Callback callback = mock(Callback.class);

        alarm.requestPopUpPermission(callback);
        click(BUTTON_POSITIVE);
        // The positive button reports true at once and opens the system overlay settings for this
        // package, started for a result from the resumed activity.
        verify(callback).invoke(true);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.calvitro", settings.getDataString());
        // Nothing reaches JavaScript until the settings screen returns a result carrying the
        // module's request code.
        verifyNoInteractions(host.emitter);
        // Delivers the result through the context's activity-event listeners, and the module
        // answers by emitting the granted status.
        host.context.onActivityResult(activity, AlarmModule.REQUEST_CODE_ALERT, Activity.RESULT_OK, null);
        verify(host.emitter).emit("NativePermissionStatus", permStatus("Pop-Up Permission granted"));

        alarm.requestPopUpPermission(callback);
        // The negative button reports false and tells JavaScript with a "Pop-Dialog" status.
        click(BUTTON_NEGATIVE);
        verify(callback).invoke(false);
        verify(host.emitter).emit("NativePermissionStatus", permStatus("Pop-Dialog"));

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(alarm.checkPopPermission());
        // With permission granted, the request shows no new dialog, so the latest dialog stays the
        // same object.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        alarm.requestPopUpPermission(callback);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void autoStartIsAskedOnceOnPhonesWithItsScreen() {
        // A manufacturer and its auto-start screen are set up so the module finds an activity to
        // open.
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName screen = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);

        // The first request shows the dialog and returns true. The positive button opens that
        // screen from the application context and emits the status event.
        assertTrue(alarm.requestAutoStartPermission());
        click(BUTTON_POSITIVE);
        assertEquals(screen, shadowOf(app).getNextStartedActivity().getComponent());
        verify(host.emitter).emit("NativePermissionStatus", permStatus("Auto-Start Permission"));
        // The user is asked only once: a second request returns false.
        assertFalse(alarm.requestAutoStartPermission());
    }

    @Test
    public void autoStartOnOtherPhonesOnlyToasts() {
        ShadowBuild.setManufacturer("Google");
        // With no known screen for this manufacturer, the module returns false and only shows a
        // toast.
        assertFalse(alarm.requestAutoStartPermission());
        assertEquals("Please Grant Auto-Start Permission from settings to work properly",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryOptimisationGroupDataAndHeadlessService() {
        // The request goes out from the application context as a settings intent naming this
        // package.
        alarm.requestPermission();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.calvitro", request.getDataString());
        // True only once the power manager reports that the package ignores battery optimisations;
        // by default it is false.
        assertFalse(alarm.isBatteryOptimizationEnabled());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.calvitro", true);
        assertTrue(alarm.isBatteryOptimizationEnabled());

        // commit writes at once, so clearGroupData finds the entry to remove.
        app.getSharedPreferences("GroupResponse", MODE_PRIVATE).edit().putString("group", "{}").commit();
        alarm.clearGroupData();
        assertTrue(app.getSharedPreferences("GroupResponse", MODE_PRIVATE).getAll().isEmpty());

        alarm.stopHeadlessService();
        assertEquals(FCMService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void currentThemeIsTheAppNightModeOrElseTheDevices() {
        ThemeDetectorModule theme = (ThemeDetectorModule) host.modules.get("ThemeDetectorModule");
        Promise promise = mock(Promise.class);
        // The app's own night mode wins over the device: MODE_NIGHT_YES gives "dark" even under
        // the day configuration.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        theme.getCurrentTheme(promise);
        // When following the system, the day configuration gives "light" and the night qualifier
        // gives "dark". The default mode is static, so it is left at FOLLOW_SYSTEM for later
        // tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        theme.getCurrentTheme(promise);
        RuntimeEnvironment.setQualifiers("+night");
        theme.getCurrentTheme(promise);

        // InOrder ties each result to its call, since "dark" is resolved twice.
        InOrder order = inOrder(promise);
        order.verify(promise).resolve("dark");
        order.verify(promise).resolve("light");
        order.verify(promise).resolve("dark");
    }

    @Test
    public void eachAdsViewIsABannerLoadingAnAd() {
        ViewManager manager = host.views.get("AdsView");
        ThemedReactContext themed = new ThemedReactContext(host.context, activity);
        // Inside the block, each Banner that gets built is a recorded mock.
        try (MockedConstruction<Banner> banners = mockConstruction(Banner.class)) {
            View first = manager.createView(1, themed, null, null, null);
            View second = manager.createView(2, themed, null, null, null);

            // Each createView builds its own banner, returns it as the view, and asks it to load
            // an ad once.
            assertEquals(2, banners.constructed().size());
            assertSame(banners.constructed().get(0), first);
            assertSame(banners.constructed().get(1), second);
            verify(banners.constructed().get(0)).loadAd();
            verify(banners.constructed().get(1)).loadAd();
        }
    }
}
