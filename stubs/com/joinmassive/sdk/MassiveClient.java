// Stand-in for the Massive SDK, which no registry reached here serves. The service behind it is
// not rebuilt: init keeps the context, start shows the foreground service's notification, stop
// removes it.
package com.joinmassive.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MassiveClient {
    public enum State { Stopped, Running }

    private static final String CHANNEL = "massive";
    private static final int NOTIFICATION_ID = 1;

    private static Context context;
    private static volatile State state;

    private MassiveClient() {}

    /** Keeps the context, then reports the state to the callback on the main thread. */
    public static void init(String token, Context ctx, final Function1<State, Unit> callback) {
        context = ctx;
        state = State.Stopped;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                callback.invoke(state);
            }
        });
    }

    /** Shows the foreground service's notification and moves to Running. */
    public static void start(MassiveOptions options, Function1<ResultCompat<Unit>, Unit> callback) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Massive", NotificationManager.IMPORTANCE_LOW));
        MassiveNotificationOptions n = options.notification;
        nm.notify(NOTIFICATION_ID, new Notification.Builder(context, CHANNEL)
            .setContentTitle(n.title)
            .setContentText(n.text)
            .setSmallIcon(n.icon)
            .setOngoing(true)
            .build());
        state = State.Running;
        callback.invoke(new ResultCompat<Unit>(null));
    }

    /** Removes the notification and moves to Stopped. */
    public static void stop(Function1<ResultCompat<Unit>, Unit> callback) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        state = State.Stopped;
        callback.invoke(new ResultCompat<Unit>(null));
    }

    public static State state() {
        return state;
    }
}
