/*
 * Turns the SDK's pre-login outcome into the channel answer: true on success, or a
 * pre_login_failed error whose details carry the SDK's message.
 */
package channel;

import android.app.Activity;

import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;

import login.LoginCallbackHolder;

/**
 * Answers preOneClickLogin once the SDK's pre-login ends, on the main thread, and lets the next
 * pre-login start.
 */
public final class PreLoginListener implements GyCallBack {
    public final Activity activity;
    public final MethodResult result;
    public final GYManager gyManager;
    public final int kind;

    public PreLoginListener(Activity activity, MethodResult result, GYManager gyManager, int kind) {
        this.activity = activity;
        this.result = result;
        this.gyManager = gyManager;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(GYResponse response) {
        // On whichever thread the SDK calls back, the flag and the answer both change on the UI
        // thread, and in both branches the flag is cleared before the answer goes out.
        this.activity.runOnUiThread(() -> {
            LoginCallbackHolder.preLoginInProgress = false;
            this.result.success(true);
        });
    }

    @Override
    public final void onFailed(GYResponse response) {
        this.activity.runOnUiThread(() -> {
            LoginCallbackHolder.preLoginInProgress = false;
            this.result.error("pre_login_failed", "本机号码预取号失败", response.getMsg());
        });
    }
}
