/*
 * Reacts to the snooze alarm broadcast in one of two ways. When the app's process is in the
 * foreground, it emits a "Buzz" event to JavaScript through the React context held in
 * AlarmModule.mContext. Otherwise it rebuilds the buzz details from the "dialogData" preferences
 * that AlarmModule writes, and hands them to FCMService as a foreground service. The foreground
 * path needs an AlarmModule to have been constructed first, so that the static context is set.
 */
package com.calvitro.BroadcastReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calvitro.Modules.AlarmModule;
import com.calvitro.Service.FCMService;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handle the alarm event here

        Log.d(TAG, "onReceive: event received in AlarmReceiver ");

        if (isAppInForeground(context)) {
            // The event is emitted with a null payload, so no numbers or name travel on this path.
            AlarmModule.mContext.getJSModule(
                    DeviceEventManagerModule.RCTDeviceEventEmitter.class
            ).emit("Buzz", null);
        } else {
            // A key that was never written reads back as null and goes into the bundle as null.
            SharedPreferences sharedPreferences = context.getSharedPreferences("dialogData",
                    Context.MODE_PRIVATE);
            String selfNumber = sharedPreferences.getString("selfNumber", null);
            String opponentNumber = sharedPreferences.getString("opponentNumber", null);
            String opponentName = sharedPreferences.getString("opponentName", null);
            Bundle bundle = new Bundle();

            bundle.putString("action", "Buzz");
            bundle.putString("selfNumber", selfNumber);
            bundle.putString("opponentNumber", opponentNumber);
            bundle.putString("opponentName", opponentName);

            Intent serviceIntent = new Intent(context, FCMService.class);
            serviceIntent.putExtras(bundle);
            // Starting it as a foreground service lets this background broadcast launch it on API
            // 26 and later, where a plain startService can be refused.
            ContextCompat.startForegroundService(context, serviceIntent);
        }

    }

    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();

        // Only the first entry of the running-process list is checked. The result is true when
        // that entry's name matches this package (ignoring case) and its importance is
        // IMPORTANCE_FOREGROUND; any other first entry gives false.
        return appProcesses.get(0).processName.equalsIgnoreCase(context.getPackageName()) && appProcesses.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
