/*
 * Holds the static state of one pending WeChat authorisation: its result, state string and timeout
 * task on the main-thread handler.
 */
package login;

import channel.MethodResult;

import tasks.TimeoutTask;

import android.os.Handler;
import android.os.Looper;

public abstract class WeChatAuthState {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static MethodResult callback;
    public static String authState;
    public static TimeoutTask timeoutTask;

    /**
     * The timeout is removed before the fields are cleared, so it cannot fire after reset.
     */
    public static void reset() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
        callback = null;
        authState = null;
    }
}
