/*
 * Keeps a buzzer window over other apps for as long as the service lives, and shows in it the
 * caller that AlarmModule stored in the "dialogData" preferences. onCreate inflates the layout
 * once, wires its two buttons and adds it to the window manager. Each onStartCommand only
 * refreshes the caller text. onDestroy removes the window, so either button's stopSelf, or a stop
 * from AlarmModule.hideBuzzer, takes it off the screen.
 */
package com.calvitro.Service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvitro.Modules.AlarmModule;
import com.calvitro.R;

/**
 * Shows the buzzer over other apps while it runs, with the caller that AlarmModule stored in
 * "dialogData". Stopping the service removes the window.
 */
public class AlarmService extends Service {
    /**
     * Kept from onCreate so that onDestroy removes the same view from the same manager.
     */
    private WindowManager windowManager;
    private View overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        overlay = LayoutInflater.from(this).inflate(R.layout.buzzer_overlay, null);
        // Snooze has AlarmModule schedule the AlarmReceiver alarm, then stops the service, which
        // removes the window through onDestroy.
        overlay.findViewById(R.id.snooze).setOnClickListener(v -> {
            AlarmModule.snoozeBuzzer();
            stopSelf();
        });
        overlay.findViewById(R.id.close).setOnClickListener(v -> stopSelf());

        // From Android O, apps must add overlays with TYPE_APPLICATION_OVERLAY; earlier releases
        // take TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // The window is full width, as tall as its content and centred. FLAG_NOT_TOUCH_MODAL lets
        // touches outside it reach the apps behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlay, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start shows the caller stored last: the name, else the number.
        SharedPreferences prefs = getSharedPreferences("dialogData", MODE_PRIVATE);
        String caller = prefs.getString("opponentName", null);
        if (TextUtils.isEmpty(caller)) {
            caller = prefs.getString("opponentNumber", "");
        }
        ((TextView) overlay.findViewById(R.id.caller)).setText(caller);
        // The system does not recreate the service after killing its process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(overlay);
        super.onDestroy();
    }
}
