/*
 * Ends the SDK's one-click login on the auth screen. A token answers the pending login call and
 * closes the screen; a failure goes through the screen's finishWithResult.
 */
package callback;

import channel.MethodResult;

import collection.MapUtilsKt;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.taldeza.app.getui.GetuiAuthActivity;

import login.LoginCallbackHolder;

import model.KeyValue;

/**
 * The one-click login's outcome: the token answers the waiting call once, as {token}; a failure
 * answers login_failed.
 */
public final class AccountLoginCallback implements GyCallBack {
    public final int kind;
    public final GetuiAuthActivity activity;

    public AccountLoginCallback(int kind, GetuiAuthActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(GYResponse response) {
        // resultSent is set and pendingResult cleared before success, so a repeated onSuccess
        // answers nothing. With no pending call the token is dropped, but the screen still closes.
        if (!this.activity.resultSent) {
            this.activity.resultSent = true;
            MethodResult result = LoginCallbackHolder.pendingResult;
            if (result != null) {
                LoginCallbackHolder.pendingResult = null;
                result.success(MapUtilsKt.mapOf(new KeyValue("token", response.getToken())));
            }
        }

        this.activity.finish();
    }

    @Override
    public final void onFailed(GYResponse response) {
        this.activity.finishWithResult("login_failed", "一键登录失败");
    }
}
