package com.calvitro.Service;

import android.content.Intent;
import android.os.Bundle;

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
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        // Allowed in the foreground: the alarms fire whether or not the app is shown.
        return new HeadlessJsTaskConfig(TASK_NAME, Arguments.fromBundle(extras), 5000, true);
    }
}
