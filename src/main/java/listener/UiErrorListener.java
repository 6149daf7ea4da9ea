/*
 * Reports that the SDK's one-click screen could not open as auth_page_failed, through the screen's
 * finishWithResult; the SDK's own message is not passed on.
 */
package listener;

import com.g.gysdk.EloginActivityParam;
import com.taldeza.app.getui.GetuiAuthActivity;

/**
 * The SDK could not show the one-click screen.
 */
public final class UiErrorListener implements EloginActivityParam.UIErrorListener {
    public final int kind;
    public final GetuiAuthActivity activity;

    public UiErrorListener(int kind, GetuiAuthActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onError(String msg) {
        this.activity.finishWithResult("auth_page_failed", "无法打开一键登录授权页");
    }
}
