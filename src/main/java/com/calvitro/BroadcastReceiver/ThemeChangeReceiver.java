/*
 * On a configuration-change broadcast, such as a switch between light and dark mode, asks every
 * placed YourWidgetProvider widget to redraw. It does this by sending that provider an
 * APPWIDGET_UPDATE broadcast that lists all of its widget IDs.
 */
package com.calvitro.BroadcastReceiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ThemeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ThemeChangeReceiver :: ", "onReceive: 1");
        // Any other action reaches only the first log line and changes nothing.
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            Log.d("ThemeChangeReceiver :: ", "onReceive: 2");


            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // An empty array is still sent when no widgets are placed.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, YourWidgetProvider.class));
            Intent updateWidgetIntent = new Intent(context, YourWidgetProvider.class);
            updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(updateWidgetIntent);
        }
    }
}
