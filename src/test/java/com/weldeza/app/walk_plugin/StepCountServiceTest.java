/*
 * Robolectric tests that start StepCountService with string extras "steps", "cal" and "distance",
 * then read back the foreground notification it posts under id 9882. The notification's custom
 * content view is inflated so the three figure TextViews can be compared as one joined string. A
 * start with no extras, or with a null intent, leaves the notification manager empty, while one
 * non-null figure posts a notification.
 */
package com.weldeza.app.walk_plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.walktask.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StepCountServiceTest {
    private final NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    private static ServiceController<StepCountService> start(Intent intent) {
        // Creates the service and delivers the intent once with flags 0 and start id 1.
        return Robolectric.buildService(StepCountService.class, intent).create().startCommand(0, 1);
    }

    private static View shown(StepCountService s) {
        assertEquals(9882, shadowOf(s).getLastForegroundNotificationId());
        // Inflates the RemoteViews against the service itself as context, with no parent view.
        return shadowOf(s).getLastForegroundNotification().contentView.apply(s, null);
    }

    private static String texts(StepCountService s) {
        var v = shown(s);
        String t = "";
        // Reads steps, kcal and metres in that order, each followed by "|", giving "x|y|z|".
        for (int id : new int[] {R.id.d, R.id.a, R.id.b}) t += ((TextView) v.findViewById(id)).getText() + "|";
        return t;
    }

    @Test
    public void showsFigures() {
        var c = start(new Intent());
        assertNotNull(nm.getNotificationChannel("WalkTask"));
        assertEquals(StepCountService.START_STICKY, c.get().onStartCommand(null, 0, 2));
        assertEquals(0, shadowOf(nm).size());
        // An empty "cal" is shown as 0.
        c.withIntent(new Intent().putExtra("steps", "9\nsteps").putExtra("cal", "")).startCommand(0, 3);
        assertEquals("9\nsteps|0\nkcal|0\nm|", texts(c.get()));
        // Each command replaces all three figures, so steps falls back to 0 instead of keeping 9.
        c.withIntent(new Intent().putExtra("distance", "8\nm")).startCommand(0, 4);
        assertEquals("0\nsteps|0\nkcal|8\nm|", texts(c.get()));
    }

    @Test
    public void stopRemovesNotification() {
        var c = start(new Intent().putExtra("cal", "1"));
        assertEquals(1, shadowOf(nm).size());
        c.destroy();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void tapOpensMainActivity() throws Exception {
        // Overwrites SDK_INT by reflection so the service runs as on API level 30.
        Build.VERSION.class.getField("SDK_INT").setInt(null, Build.VERSION_CODES.R);
        var s = start(new Intent().putExtra("cal", "1")).get();
        shadowOf(s).getLastForegroundNotification().contentIntent.send();
        // Both the notification's content intent and a click on view c must start MainActivity,
        // hence two checks.
        shown(s).findViewById(R.id.c).performClick();
        for (int i = 0; i < 2; i++)
            assertEquals(MainActivity.class.getName(), shadowOf(s.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Manual runner that takes figures from system properties and prints the rendered line, with
     * newlines replaced by spaces.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void show() {
            var intent = new Intent();
            for (String key : new String[] {"steps", "cal", "distance"})
                if (System.getProperty(key) != null) intent.putExtra(key, System.getProperty(key));
            var c = start(intent);
            System.out.println(texts(c.get()).replace('\n', ' '));
            c.destroy();
        }
    }
}
