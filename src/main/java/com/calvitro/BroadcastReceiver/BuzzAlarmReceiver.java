/*
 * Handles the delayed buzz alarm that AlarmModule.setBuzzerTime schedules, by starting FCMService
 * in the foreground with action "closeDialog".
 */
package com.calvitro.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calvitro.Service.FCMService;

public class BuzzAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "BuzzAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive: event received in BuzzAlarmReceiver ");

        Log.d(TAG, " onReceive ");

        // isSender is read only for logging; it does not change the action that is sent.
        boolean isSender = intent.getBooleanExtra("isSender", false);
        Log.d(TAG, "intent isSender  ??? " + isSender);

        Bundle bundle = new Bundle();
        bundle.putString("action","closeDialog");
        Intent headlessService = new Intent(context, FCMService.class);
        headlessService.putExtras(bundle);

        // A foreground start is used because this runs from a background alarm, where a plain
        // startService can be refused on API 26 and later.
        ContextCompat.startForegroundService(context,
                headlessService
        );

    }
}
