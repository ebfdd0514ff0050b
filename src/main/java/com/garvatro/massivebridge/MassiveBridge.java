package com.garvatro.massivebridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.joinmassive.sdk.MassiveClient;
import com.joinmassive.sdk.MassiveNotificationOptions;
import com.joinmassive.sdk.MassiveOptions;
import com.joinmassive.sdk.MassiveServiceType;
import com.joinmassive.sdk.ResultCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Bridge for the Massive Android SDK.
 *
 * <p>SDK calls are posted onto the main thread. {@link #start} runs once {@code MassiveClient.init}
 * has reported back; until then the request is queued.
 */
public final class MassiveBridge {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile boolean initRequested = false;
    private static volatile boolean initDone = false;
    private static volatile boolean initFailed = false;
    private static volatile boolean startQueued = false;
    private static volatile boolean startPending = false;

    private static String queuedTitle = null;
    private static String queuedText = null;
    private static volatile String lastError = "";
    private static volatile String token = null;

    private static Context appContext = null;

    private MassiveBridge() {}

    /** Idempotent. Reads the token, then inits the SDK. Safe to call from any thread. */
    public static void init(final Activity activity) {
        // Later calls return without effect. A null activity leaves initRequested false, so a
        // later call can still init.
        if (activity == null || initRequested) return;
        initRequested = true;
        // Only the application context is kept, so this static field holds no activity.
        appContext = activity.getApplicationContext();
        MAIN.post(new Runnable() {
            @Override public void run() {
                String t = readToken(appContext);
                if (t == null) {
                    initFailed = true;
                    lastError = "API token missing (res/values/massive_config.xml not in this build)";
                    return;
                }
                token = t;
                try {
                    MassiveClient.init(t, appContext, new Function1<MassiveClient.State, Unit>() {
                        @Override public Unit invoke(MassiveClient.State state) {
                            // The init callback marks init done whatever state it reports, then
                            // runs any queued start with the title and text from the latest start
                            // call.
                            initDone = true;
                            if (startQueued) {
                                startQueued = false;
                                doStart(queuedTitle, queuedText);
                            }
                            return Unit.INSTANCE;
                        }
                    });
                } catch (Throwable e) {
                    initFailed = true;
                    lastError = "init failed: " + describe(e);
                }
            }
        });
    }

    /** Starts the foreground service, or queues the start until init has completed. */
    public static void start(final String notificationTitle, final String notificationText) {
        MAIN.post(new Runnable() {
            @Override public void run() {
                // Once init has failed, start requests are dropped rather than queued.
                if (initFailed) return;
                if (!initDone) {
                    // Queue until init is ready.
                    queuedTitle = notificationTitle;
                    queuedText = notificationText;
                    startQueued = true;
                    return;
                }
                doStart(notificationTitle, notificationText);
            }
        });
    }

    /** Stops the foreground service now. Also cancels any pending queued start. */
    public static void stop() {
        MAIN.post(new Runnable() {
            @Override public void run() {
                // The queued start is cleared before the initDone check, so a stop issued before
                // init completes still cancels the start that init would otherwise run.
                startQueued = false;
                if (!initDone) return;
                try {
                    MassiveClient.stop(new Function1<ResultCompat<Unit>, Unit>() {
                        @Override public Unit invoke(ResultCompat<Unit> result) {
                            if (result.isFailure()) lastError = "stop failed: " + describe(result.exceptionOrNull());
                            return Unit.INSTANCE;
                        }
                    });
                } catch (Throwable e) {
                    lastError = "stop failed: " + describe(e);
                }
            }
        });
    }

    /**
     * State string for polling: Error, NotInitialized, Starting, Initializing,
     * the SDK state name, or Unknown.
     */
    public static String getState() {
        if (initFailed) return "Error";
        if (!initRequested) return "NotInitialized";
        // Starting wins over Initializing, so a start queued during init already reports Starting.
        if (startQueued || startPending) return "Starting";
        if (!initDone) return "Initializing";
        try {
            MassiveClient.State s = MassiveClient.state();
            return s != null ? s.name() : "Unknown";
        } catch (Throwable e) {
            return "Unknown";
        }
    }

    /** Last error message, or empty. */
    public static String getLastError() {
        return lastError;
    }

    private static void doStart(final String title, final String text) {
        // Set before calling the SDK so getState reports Starting until the result callback or a
        // throw clears it.
        startPending = true;
        try {
            MassiveNotificationOptions notif = new MassiveNotificationOptions(
                title, text, notificationIcon()
            );
            MassiveClient.start(
                new MassiveOptions(MassiveServiceType.Foreground, notif),
                new Function1<ResultCompat<Unit>, Unit>() {
                    @Override public Unit invoke(ResultCompat<Unit> result) {
                        startPending = false;
                        // A successful start clears any earlier error message.
                        lastError = result.isFailure() ? ("start failed: " + describe(result.exceptionOrNull())) : "";
                        return Unit.INSTANCE;
                    }
                }
            );
        } catch (Throwable e) {
            startPending = false;
            lastError = "start failed: " + describe(e);
        }
    }

    /** Prefer the app's {@code massive_sdk_icon} drawable when present, else a system fallback. */
    private static int notificationIcon() {
        int id = appContext.getResources().getIdentifier("massive_sdk_icon", "drawable", appContext.getPackageName());
        // getIdentifier returns 0 when no such drawable exists.
        return id != 0 ? id : android.R.drawable.stat_sys_upload;
    }

    /** Reads the {@code massive_api_token} string resource; null if absent or blank. */
    private static String readToken(Context ctx) {
        int id = ctx.getResources().getIdentifier("massive_api_token", "string", ctx.getPackageName());
        if (id == 0) return null;
        // Trimmed so a whitespace-only token counts as absent.
        String v = ctx.getString(id).trim();
        return v.isEmpty() ? null : v;
    }

    /** Turns an exception into a short string for the {@link #getLastError} marker. Strips the token as a safety net. */
    private static String describe(Throwable t) {
        if (t == null) return "unknown error";
        String msg = t.getMessage();
        String base = t.getClass().getSimpleName() + (msg != null ? ": " + msg : "");
        // Until readToken succeeds, token is null and nothing is masked.
        String sensitive = token;
        if (sensitive != null && !sensitive.isEmpty()) {
            // Every occurrence of the token in the message is replaced.
            base = base.replace(sensitive, "***");
        }
        return base;
    }
}
