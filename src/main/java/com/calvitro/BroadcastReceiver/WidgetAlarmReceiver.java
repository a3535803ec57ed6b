/*
 * Handles the widget alarm that AlarmModule.setWidgetBuzzerTime schedules: each broadcast starts
 * FCMService in the foreground with action "WidgetItemClick", ignoring any extras on the incoming
 * intent.
 */
package com.calvitro.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calvitro.Service.FCMService;

public class WidgetAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "WidgetAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "Broadcast: event received in WidgetAlarmReceiver ");

        // The action string is the only extra, so it alone tells FCMService which work this is.
        Bundle bundle = new Bundle();
        bundle.putString("action","WidgetItemClick");
        Intent headlessService = new Intent(context, FCMService.class);
        headlessService.putExtras(bundle);

        ContextCompat.startForegroundService(context,
                headlessService
        );

    }
}
