package com.calvitro.BroadcastReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calvitro.R;

/**
 * Home-screen widget with one "Buzz" button whose tap reaches WidgetAlarmReceiver. Its colours
 * follow the current theme, so ThemeChangeReceiver's update after a theme switch redraws it.
 */
public class YourWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, WidgetAlarmReceiver.class);
        // Request code 0 keeps the tap apart from AlarmModule's widget alarm (request code 1), so
        // stomWidgetAlarm does not cancel it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
