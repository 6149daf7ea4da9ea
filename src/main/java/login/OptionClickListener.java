package login;

import android.view.View;

import com.taldeza.app.getui.GetuiAuthActivity;

/**
 * kind 0 is the back button; kind 1 is "other phone number", answered as use_sms_login so that
 * the Dart side switches to SMS login.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final GetuiAuthActivity activity;
    public final int kind;

    public OptionClickListener(GetuiAuthActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 0) {
            this.activity.onBackPressed();
        } else {
            this.activity.finishWithResult("use_sms_login", "请使用其他手机号登录");
        }
    }
}
