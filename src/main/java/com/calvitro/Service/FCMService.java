package com.calvitro.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.calvitro.R;
import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Headless JS task "FCMService": hands JavaScript the "action" and the other extras that the
 * receivers start it with. AlarmModule.stopHeadlessService stops it.
 */
public class FCMService extends HeadlessJsTaskService {
    public static final String TASK_NAME = "FCMService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receivers start it as a foreground service, since their alarms may fire while the
        // app is in the background; from Android O it must then go to the foreground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    TASK_NAME, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, TASK_NAME)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder).build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        // Allowed in the foreground: the alarms fire whether or not the app is shown.
        return new HeadlessJsTaskConfig(TASK_NAME, Arguments.fromBundle(extras), 5000, true);
    }
}
