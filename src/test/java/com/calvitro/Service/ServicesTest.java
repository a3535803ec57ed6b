/*
 * Runs the alarm and overlay paths with Robolectric, from the module call to what reaches
 * JavaScript or the screen. An alarm that AlarmModule sets is fired by hand. Its receiver either
 * starts FCMService, whose task config is then run through a HeadlessJsTaskContext against the
 * host's mocked AppRegistry, or, with the app in front, emits an event directly. The overlay test
 * runs the AlarmService that the module started and watches the window manager's views.
 */
package com.calvitro.Service;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvitro.BroadcastReceiver.AlarmReceiver;
import com.calvitro.JsHost;
import com.calvitro.Modules.AlarmModule;
import com.calvitro.R;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow sees every alarm the module sets on the application's AlarmManager.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private JsHost host;

    @Before
    public void setUp() {
        host = new JsHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Reports the app's own process with the given importance; in the tests below, this decides
     * between an emitted event and the headless service.
     */
    private void appProcess(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    /** Android's part: the alarm that the module set goes off and its broadcast is delivered. */
    private void fireNextAlarm() {
        // Fires the alarm due soonest; idling then delivers its broadcast to the receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The started FCMService's task reaches JavaScript with these data, the app in front. */
    private void assertHeadlessTask(JavaOnlyMap data) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FCMService.class.getName(), started.getComponent().getClassName());
        // Only getTaskConfig is needed, so the service is built but never created.
        HeadlessJsTaskConfig config = Robolectric.buildService(FCMService.class, started).get().getTaskConfig(started);
        // Resumes the context with no activity. The config allows the foreground, so the task may
        // start while the host is resumed.
        host.context.onHostResume(null);
        HeadlessJsTaskContext.getInstance(host.context).startTask(config);
        // The task reaches AppRegistry as "FCMService", with the intent's extras matched by value
        // as its data; the task id is not checked.
        verify(host.appRegistry).startHeadlessTask(anyInt(), eq("FCMService"), eq(data));
    }

    @Test
    public void eachAlarmHandsItsActionToJavaScriptThroughFcmService() {
        // A cached process counts as background here, so each receiver starts FCMService instead
        // of emitting.
        appProcess(IMPORTANCE_CACHED);
        // The snooze receiver copies these stored values into its intent, as the first expected
        // payload shows.
        app.getSharedPreferences("dialogData", MODE_PRIVATE).edit()
                .putString("selfNumber", "1").putString("opponentNumber", "2").putString("opponentName", "Ann").commit();

        AlarmModule.snoozeBuzzer();
        fireNextAlarm();
        assertHeadlessTask(JavaOnlyMap.of("action", "Buzz", "selfNumber", "1", "opponentNumber", "2", "opponentName", "Ann"));

        AlarmModule.setBuzzerTime();
        fireNextAlarm();
        assertHeadlessTask(JavaOnlyMap.of("action", "closeDialog"));

        AlarmModule.setWidgetBuzzerTime();
        fireNextAlarm();
        assertHeadlessTask(JavaOnlyMap.of("action", "WidgetItemClick"));

        // An intent without extras yields no task config, so no task starts.
        assertNull(new FCMService().getTaskConfig(new Intent()));
        // Started from the background, the service goes to the foreground itself.
        FCMService service = Robolectric.buildService(FCMService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void snoozeAlarmBuzzesJavaScriptWhenTheAppIsInFront() {
        // With the app in front, the snooze alarm emits "Buzz" with no payload and starts no
        // service.
        appProcess(IMPORTANCE_FOREGROUND);
        AlarmModule.snoozeBuzzer();
        fireNextAlarm();

        verify(host.emitter).emit("Buzz", null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Android's part: the service that the module started runs. */
    private ServiceController<AlarmService> runStartedOverlay() {
        // Pops the module's start request and runs it: create adds the window, and startCommand
        // fills in the caller.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
    }

    private List<View> overlays(ServiceController<AlarmService> service) {
        // The shadow lists the views currently added, so the removal in onDestroy shows as an
        // empty list.
        WindowManager windowManager = service.get().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static String caller(View overlay) {
        return ((TextView) overlay.findViewById(R.id.caller)).getText().toString();
    }

    @Test
    public void overlayShowsTheStoredCallerSnoozesAndHides() {
        ShadowSettings.setCanDrawOverlays(true);
        AlarmModule alarm = (AlarmModule) host.modules.get("AlarmModule");
        // No isSender and two different numbers, so the buzz shows. The stored name is preferred
        // over the number.
        alarm.directBuzzer(JavaOnlyMap.of("selfNumber", "1", "opponentNumber", "2", "name", "Ann"));
        ServiceController<AlarmService> service = runStartedOverlay();
        assertEquals(1, overlays(service).size());
        assertEquals("Ann", caller(overlays(service).get(0)));

        // Snooze schedules the AlarmReceiver alarm and stops the service. Robolectric does not
        // destroy a service on stopSelf, so the test destroys it to run onDestroy.
        overlays(service).get(0).findViewById(R.id.snooze).performClick();
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(overlays(service).isEmpty());

        // No name this time: the overlay falls back to the number, so the earlier name no longer
        // holds in the stored data.
        alarm.receiveMessage(JavaOnlyMap.of("selfNumber", "1", "opponentNumber", "3"));
        service = runStartedOverlay();
        assertEquals("3", caller(overlays(service).get(0)));
        // hideBuzzer asks for the service to stop. The destroy below plays the system's part and
        // removes the window.
        alarm.hideBuzzer();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(overlays(service).isEmpty());
    }
}
