/*
 * Checks the whole widget path with Robolectric. A YourWidgetProvider widget is placed, and a
 * configuration-change broadcast announces a switch to night mode. The ThemeChangeReceiver that
 * MainApplication registers must answer with an APPWIDGET_UPDATE for that widget. The redrawn
 * button must show the night colours, and a tap on it must end in FCMService with the action
 * "WidgetItemClick".
 */
package com.calvitro.BroadcastReceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import com.calvitro.R;
import com.calvitro.Service.FCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void themeSwitchRedrawsThePlacedWidgetWhoseTapReachesWidgetAlarmReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Without this, Robolectric reapplies the RemoteViews to the view it already inflated, so
        // colours resolved under the day configuration would stay.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(YourWidgetProvider.class, R.layout.widget);

        RuntimeEnvironment.setQualifiers("+night");
        // Changing the qualifiers sends nothing by itself. This broadcast is what reaches the
        // receiver registered at run time, and idling the main looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The update must be the last broadcast, sent after the configuration change itself.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertArrayEquals(new int[]{id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        Button button = widgets.getViewFor(id).findViewById(R.id.widget_button);
        assertEquals("Buzz", button.getText().toString());
        // the night variant of the buzzer colours
        assertEquals(0xFF212121, ((ColorDrawable) button.getBackground()).getColor());

        // The click fires the provider's PendingIntent to WidgetAlarmReceiver; idling delivers it,
        // and the receiver starts FCMService.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FCMService.class.getName(), started.getComponent().getClassName());
        assertEquals("WidgetItemClick", started.getStringExtra("action"));
    }
}
