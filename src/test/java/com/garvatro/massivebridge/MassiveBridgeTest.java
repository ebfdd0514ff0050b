/*
 * Checks the bridge's state strings, its last error and the notification it has the SDK post. Each
 * test resets the bridge's static fields, builds an activity, calls init, start or stop, and
 * drains the main looper before asserting. This matters because init's work and the SDK's init
 * callback both run as posted looper tasks. One test steps the looper task by task to see the
 * in-between states, and a tokenless activity covers the error path.
 */
package com.garvatro.massivebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MassiveBridgeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The bridge keeps its state in static fields, which outlive a test in Robolectric's sandbox.
        for (Field f : MassiveBridge.class.getDeclaredFields()) {
            // Final fields are constants that reflection cannot set, so only the mutable state is
            // reset.
            if (Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            // Booleans go back to false, lastError to the empty string the tests expect when no
            // error occurred, and every other field to null.
            f.set(null, f.getType() == boolean.class ? Boolean.FALSE : f.getName().equals("lastError") ? "" : null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> shown() {
        // Cancelled notifications drop out of this list, which stopRemovesNotification relies on.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String extra(Notification n, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing, so a failed lookup
        // shows up as an assertion mismatch.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** An activity whose application context belongs to a package that holds no massive_api_token. */
    private static Activity withoutToken() {
        // Only the application context is overridden, and it reports a foreign package name; the
        // tests expect init to answer this with an "API token missing" error.
        return new Activity() {
            @Override public Context getApplicationContext() {
                return new ContextWrapper(RuntimeEnvironment.getApplication()) {
                    @Override public String getPackageName() { return "com.example.other"; }
                };
            }
        };
    }

    @Test
    public void initReadsTokenAndInitsSdk() {
        // Confirms the test resources carry the placeholder token, which init is expected to
        // accept without error.
        assertEquals("YOUR_MASSIVE_API_TOKEN", activity.getString(R.string.massive_api_token));
        MassiveBridge.init(activity);
        idle();
        assertEquals("Stopped", MassiveBridge.getState());
        assertEquals("", MassiveBridge.getLastError());
    }

    @Test
    public void startShowsNotification() {
        MassiveBridge.init(activity);
        idle();
        MassiveBridge.start("Title", "Text");
        idle();
        assertEquals("Running", MassiveBridge.getState());
        Notification n = shown().get(0);
        assertEquals("Title", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Text", extra(n, Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.stat_sys_upload, n.getSmallIcon().getResId());
    }

    @Test
    public void stopRemovesNotification() {
        MassiveBridge.init(activity);
        idle();
        MassiveBridge.start("Title", "Text");
        idle();
        MassiveBridge.stop();
        idle();
        assertEquals("Stopped", MassiveBridge.getState());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void stateFollowsInitAndQueuedStart() {
        assertEquals("NotInitialized", MassiveBridge.getState());
        MassiveBridge.init(activity);
        // Init's work is queued on the main looper, so the state has already changed before any
        // task runs.
        assertEquals("Initializing", MassiveBridge.getState());
        MassiveBridge.start("First", "one");
        MassiveBridge.start("Title", "Text");
        // Runs init and both starts, but not the SDK's init callback posted behind them.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // The three tasks were init, start "First" and start "Title", and the SDK's init callback
        // still waits, so the start is held. After idle, only one notification is expected, with
        // the later start's title and text.
        assertEquals("Starting", MassiveBridge.getState());
        idle();
        assertEquals("Running", MassiveBridge.getState());
        assertEquals(1, shown().size());
        assertEquals("Title", extra(shown().get(0), Notification.EXTRA_TITLE));
        assertEquals("Text", extra(shown().get(0), Notification.EXTRA_TEXT));
    }

    @Test
    public void nullActivityIsIgnoredAndSecondInitHasNoEffect() {
        MassiveBridge.init(null);
        assertEquals("NotInitialized", MassiveBridge.getState());
        MassiveBridge.init(activity);
        // This second init comes after a valid one; the expected Stopped state with no error shows
        // it was ignored.
        MassiveBridge.init(withoutToken());
        idle();
        assertEquals("Stopped", MassiveBridge.getState());
        assertEquals("", MassiveBridge.getLastError());
    }

    @Test
    public void missingTokenGivesErrorAndDropsStart() {
        MassiveBridge.init(withoutToken());
        idle();
        MassiveBridge.start("Title", "Text");
        idle();
        assertEquals("Error", MassiveBridge.getState());
        assertTrue(MassiveBridge.getLastError().startsWith("API token missing"));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void stopBeforeInitReportsBackCancelsQueuedStart() {
        MassiveBridge.init(activity);
        MassiveBridge.start("Title", "Text");
        // Called before the looper runs, while the start is still queued; the stop must cancel it
        // so that nothing is posted.
        MassiveBridge.stop();
        idle();
        assertEquals("Stopped", MassiveBridge.getState());
        assertTrue(shown().isEmpty());
    }
}
