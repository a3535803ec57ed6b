/*
 * Bridges buzzer and permission features to React Native. JavaScript calls schedule or cancel
 * AlarmManager broadcasts to AlarmReceiver (snooze, request code 12), BuzzAlarmReceiver and
 * WidgetAlarmReceiver (both code 1, told apart by target class). They also start or stop
 * AlarmService and FCMService, and store the caller details in the "dialogData" preferences that
 * AlarmReceiver reads later. Permission helpers show dialogs on the current activity, open system
 * settings and report back as "NativePermissionStatus" events. The static mContext, set in the
 * constructor, is shared by the static methods and by AlarmReceiver, so this module must be built
 * before any of them run.
 */
package com.calvitro.Modules;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.calvitro.BroadcastReceiver.AlarmReceiver;
import com.calvitro.BroadcastReceiver.BuzzAlarmReceiver;
import com.calvitro.BroadcastReceiver.WidgetAlarmReceiver;
import com.calvitro.Service.AlarmService;
import com.calvitro.Service.FCMService;
import com.calvitro.SharedPreferences.VoicePreferences;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.judemanutd.autostarter.AutoStartPermissionHelper;

public class AlarmModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    public static final String TAG = "AlarmModule";
    /**
     * Set by every construction and read by the static bridge methods and by AlarmReceiver; it
     * stays null until the first instance exists, and the last instance built wins.
     */
    public static ReactApplicationContext mContext;
    /**
     * Waveform timings in milliseconds: wait 1000, then vibrate 1000. Played with repeat index -1,
     * so it runs once, about two seconds in total.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{1000, 1000};
    Vibrator vibrator;
    /**
     * Holds the persisted flag that stops requestAutoStartPermission from prompting again.
     */
    public VoicePreferences voicePreferences;

    /**
     * Request code given to startActivityForResult for the overlay settings screen, and matched in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_ALERT = 1;

    public AlarmModule(ReactApplicationContext context) {
        super(context);
        this.mContext = context;

        // Registering here routes activity results, including the return from overlay settings, to
        // onActivityResult.
        context.addActivityEventListener(this);
        voicePreferences = new VoicePreferences(getReactApplicationContext());
    }

    @Override
    public String getName() {
        return "AlarmModule";
    }

    //snoozeBuzzer (for 10 seconds)
    @ReactMethod
    public static void snoozeBuzzer() {
        try {

            // Uses the same target class and request code 12 as cancleSnooze, so both build
            // matching PendingIntents and the cancel finds this alarm; scheduling again replaces a
            // pending snooze instead of adding a second.
            Intent intent = new Intent(mContext, AlarmReceiver.class);
            int flag = 0;
            // API 31 and later require each PendingIntent to declare mutability, so FLAG_MUTABLE
            // is added there; older versions use FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 12, intent, flag);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Fires 10 × 1000 = 10,000 ms from now on the wall clock, waking the device and
            // running even in Doze idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (10 * 1000), pendingIntent);

            Toast.makeText(mContext, "Snoozed for 10 seconds", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Failures are printed and swallowed, so JavaScript receives no error.
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void directBuzzer(ReadableMap map) {
        try {
            Log.d(TAG, "directBuzzer: map >> " + map);
            String selfNumber = map.getString("selfNumber");
            String opponentNumber = map.getString("opponentNumber");

            // A missing isSender key counts as false. A receiver whose own number equals the
            // opponent's, e.g. both "100", returns before anything is stored or buzzed; senders
            // always pass this check.
            boolean isSender = map.hasKey("isSender") && map.getBoolean("isSender");
            
            // Skip the modal when sender and current user are the same
            if (!isSender && selfNumber != null && opponentNumber != null && selfNumber.equals(opponentNumber)) {
                Log.d(TAG, "directBuzzer: Sender and current user are the same, skipping modal");
                return;
            }
            
            // Without overlay permission nothing is stored or started; only a toast explains why.
            boolean canDraw = Settings.canDrawOverlays(mContext);
            if (canDraw) {
                // These three keys are what AlarmReceiver reads back when a snooze fires while the
                // app is in the background.
                SharedPreferences prefs = mContext.getSharedPreferences("dialogData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("selfNumber", selfNumber);
                editor.putString("opponentNumber", opponentNumber);
                editor.putString("opponentName", map.getString("name"));
                editor.apply();

                // apply updates the in-memory preferences at once, so the service started next can
                // already read these values.
                Intent service = new Intent(mContext, AlarmService.class);
                mContext.startService(service);
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                // API 26 and later use VibrationEffect; older versions pass the same timings
                // through the array overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_PATTERN, -1));
                } else {
                    vibrator.vibrate(VIBRATE_PATTERN, -1);
                }
            } else {
                Log.d(TAG, "directBuzzer: Overlay permission not granted");
                Toast.makeText(mContext, "Please grant overlay permission to display the buzzer", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d(TAG, "catch in directBuzzer >> " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Schedules BuzzAlarmReceiver 3 × 60 × 1000 = 180,000 ms (three minutes) ahead with request
     * code 1. Calling again replaces the pending alarm, and stomAlarm cancels it; setExact, unlike
     * the snooze, may be deferred during Doze.
     */
    @ReactMethod
    public static void setBuzzerTime() {
        try {
            Intent intent = new Intent(mContext, BuzzAlarmReceiver.class);
            int flag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, flag);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (3 * 60 * 1000), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three-minute schedule as setBuzzerTime, aimed at WidgetAlarmReceiver. The shared
     * request code 1 does not collide because the target class differs; stomWidgetAlarm cancels
     * it.
     */
    @ReactMethod
    public static void setWidgetBuzzerTime() {
        try {
            Log.d(TAG, "Broadcast: setWidgetBuzzerTime");

            Intent intent = new Intent(mContext, WidgetAlarmReceiver.class);
            int flag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, flag);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (3 * 60 * 1000), pendingIntent);
        } catch (Exception e) {
            Log.d(TAG, "Broadcast: Exception" + e);
            e.printStackTrace();
        }
    }

    /**
     * Removes every entry in the "GroupResponse" preferences; apply finishes the write in the
     * background.
     */
    @ReactMethod
    public void clearGroupData() {
        SharedPreferences.Editor sharedEditor = mContext.getSharedPreferences("GroupResponse", Context.MODE_PRIVATE).edit();
        sharedEditor.clear();
        sharedEditor.apply();
    }

    // cancel the snooze alarm
    @ReactMethod
    public static void cancleSnooze() {
        Intent intent = new Intent(mContext, AlarmReceiver.class);

        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Rebuilding with the same class, code 12 and flags gives a PendingIntent equal to the
        // scheduled one, which is what AlarmManager.cancel matches; nothing happens if no snooze
        // is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 12, intent, flag);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.d(TAG, " cancleSnooze >> ");
    }

    // cancel the buzz alarm
    @ReactMethod
    public void stomAlarm() {
        Intent intent = new Intent(mContext, BuzzAlarmReceiver.class);

        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Code 1 with BuzzAlarmReceiver matches setBuzzerTime, so only the buzz alarm is
        // cancelled, not the widget one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, flag);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        mContext.stopService(intent);
        Log.d(TAG, "stomAlarm: service stopped");
    }

    @ReactMethod
    public void stomWidgetAlarm() {
        Intent intent = new Intent(mContext, WidgetAlarmReceiver.class);

        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Matches only setWidgetBuzzerTime's PendingIntent, leaving the buzz alarm scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, flag);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        mContext.stopService(intent);
        Log.d(TAG, "stomWidgetAlarm: service stopped");
    }

    /**
     * Stores the caller details and starts AlarmService like directBuzzer, but with no self-number
     * check and no vibration. Without overlay permission it does nothing and shows no toast;
     * errors are only logged.
     */
    @ReactMethod
    public void receiveMessage(ReadableMap map) {
        try {
            Log.d(TAG, "receiveMessage: map >> " + map);
            boolean canDraw = Settings.canDrawOverlays(mContext);
            if (canDraw) {
                SharedPreferences prefs =
                        mContext.getSharedPreferences("dialogData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("selfNumber", map.getString("selfNumber"));
                editor.putString("opponentNumber", map.getString("opponentNumber"));
                editor.putString("opponentName", map.getString("name"));
                editor.apply();

                Intent service = new Intent(mContext, AlarmService.class);
                mContext.startService(service);

            }
        } catch (Exception e) {
            Log.d(TAG, "catch in receiveMessage >> ");
        }
    }

    @ReactMethod
    public void hideBuzzer() {
        final Intent service = new Intent(mContext, AlarmService.class);
        // stopService returns true only if AlarmService was running, which the log records.
        boolean isStopped = mContext.stopService(service);
        Log.d(TAG, "hideBuzzer: service stopped = " + isStopped);
    }


    /**
     * Opens the system prompt to exempt this package from battery optimization on API 26 and
     * later; below that nothing happens. FLAG_ACTIVITY_NEW_TASK is needed because the start comes
     * from the application context, not an activity.
     */
    @ReactMethod
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns true when the package is already exempt from battery optimization, and also true
     * below API 26, where the check is skipped.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isBatteryOptimizationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packageName = mContext.getPackageName();
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            return powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        return true;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean checkPopPermission() {
        return Settings.canDrawOverlays(mContext);
    }

    /**
     * When overlay drawing is not allowed, shows a non-cancelable dialog. Grant opens overlay
     * settings and invokes the callback with true; Deny emits a "Pop-Dialog" status event and
     * invokes it with false. If overlay is already allowed, only a log line is written and the
     * callback is never invoked.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void requestPopUpPermission(Callback callback){
        if (!Settings.canDrawOverlays(mContext)) {
            showPermissionDialog(
                    "Pop-Up Window Permission!!",
                    "In order to work properly application needs to access this permission",
                    "Grant",
                    (dialog, which) -> {
                        grantAlertWindowPerm();
                        dialog.dismiss();
                        callback.invoke(true);
                    },
                    "Deny",
                    (dialog, which) -> {
                        sendPermStatus("Pop-Dialog");
                        dialog.dismiss();
                        callback.invoke(false);
                    }
            );
        }else {
            Log.d(TAG, "requestAppPermissions: app can display pop-up");
        }
    }

    /**
     * If auto-start is not yet marked enabled and the helper finds an auto-start screen, shows the
     * settings dialog, sets the flag and returns true. The flag is set before the user acts on the
     * dialog. Every other case returns false, with a toast when no screen is available.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean requestAutoStartPermission(){
        if (!voicePreferences.isAutoStartEnabled()) {
            if (AutoStartPermissionHelper.Companion.getInstance().isAutoStartPermissionAvailable(mContext, true)) {
                autoStartPermission();
                voicePreferences.setAutoStartEnabled(true);
                return true;
            } else {
                Toast.makeText(mContext, "Please Grant Auto-Start Permission from settings to work properly", Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * The single button asks the helper to open the auto-start screen and toasts if that launch
     * fails; it emits an "Auto-Start Permission" status event either way.
     */
    private void autoStartPermission() {
        showDialog(
                "Auto-Start Permission!!",
                "Application require Auto-Start permission to work properly.",
                "Go to Settings",
                (dialog, which) -> {
                    boolean result = AutoStartPermissionHelper.Companion.getInstance().getAutoStartPermission(mContext, true, true);

                    // the result will be true if the intent call was successful
                    // false for all other cases
                    if (!result)
                        Toast.makeText(mContext, "Please grant auto start permission from settings", Toast.LENGTH_LONG).show();
                    sendPermStatus("Auto-Start Permission");
                    dialog.dismiss();
                }
        );
    }

    /**
     * Launches from the current activity so the result comes back through onActivityResult with
     * REQUEST_CODE_ALERT; does nothing if overlay is already allowed.
     */
    private void grantAlertWindowPerm() {
        if (!Settings.canDrawOverlays(mContext)){
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            getCurrentActivity().startActivityForResult(intent, REQUEST_CODE_ALERT);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Emitted for any result code, so the event does not confirm the actual permission state.
        if (requestCode == REQUEST_CODE_ALERT) {
            sendPermStatus("Pop-Up Permission granted");
        }
    }

    /**
     * Required by ActivityEventListener; new intents are ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Builds the dialog on the current activity; setCancelable(false) stops back presses and
     * outside taps from closing it, so only the button can.
     */
    public void showDialog(String title, String message, String positiveButton, DialogInterface.OnClickListener positiveButtonClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButton, positiveButtonClickListener);

        final AlertDialog dialog = builder.create();

        if (mContext != null) {
            dialog.show();
        }
    }


    /**
     * Two-button form of showDialog with the same non-cancelable behavior.
     */
    public void showPermissionDialog(String title,String message,String positiveButton,DialogInterface.OnClickListener positiveButtonClickListener,String negativeButton,DialogInterface.OnClickListener negativeButtonClickListener){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButton, positiveButtonClickListener);
        builder.setNegativeButton(negativeButton, negativeButtonClickListener);
        final AlertDialog dialog = builder.create();
        if (mContext != null) {
            dialog.show();
        }
    }

    /**
     * Emits a "NativePermissionStatus" event to JavaScript, whose map holds the given name under
     * "PermName".
     */
    @ReactMethod
    private void sendPermStatus(String permName) {
        WritableMap params = Arguments.createMap();
        params.putString("PermName", permName);
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("NativePermissionStatus", params);
    }

    /**
     * Stops FCMService, which the receivers start in the foreground; failures are only logged.
     */
    @ReactMethod
    public void stopHeadlessService() {
        Log.d(TAG, "stopHeadlessService: ");
        try {
            final Intent service = new Intent(mContext, FCMService.class);
            mContext.stopService(service);
        } catch (Exception e) {
            Log.d(TAG, "stop headless service: exception");
        }
    }
}
