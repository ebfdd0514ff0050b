/*
 * Drives the bridge end to end in a Robolectric activity, the way a host app would: init, start
 * with a title and text read from system properties (defaults when unset), then stop. After start
 * and after stop it prints the bridge state, the last error and every posted notification.
 */
package com.garvatro.citycontractor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.garvatro.massivebridge.MassiveBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host app's part under Robolectric:
 * mvn -q test -Dtest=BridgeExample -Dtitle=... -Dtext=...
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MassiveBridge.init(activity);
        MassiveBridge.start(System.getProperty("title", "City Contractor"), System.getProperty("text", "Sharing bandwidth"));
        // Runs the tasks queued on the main looper, such as the SDK's posted init callback, so the
        // printed state reflects them.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity, "after start");
        MassiveBridge.stop();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity, "after stop");
    }

    /**
     * Reads notifications through the activity's NotificationManager shadow, so it lists only what
     * is still posted at that moment.
     */
    private static void print(Activity activity, String when) {
        System.out.println(when + ": state=" + MassiveBridge.getState() + " lastError=\"" + MassiveBridge.getLastError() + "\"");
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
