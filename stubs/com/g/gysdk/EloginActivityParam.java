/*
 * Stand-in for Getui's one-click login SDK: the app's login screen, handed to eAccountLogin.
 */
package com.g.gysdk;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public final class EloginActivityParam {
    Activity activity;
    TextView numberTextview;
    TextView sloganTextview;
    Button loginButton;
    CheckBox privacyCheckbox;
    TextView privacyTextview;
    View.OnClickListener loginOnClickListener;
    UIErrorListener uiErrorListener;

    public interface UIErrorListener {
        void onError(String msg);
    }

    public EloginActivityParam setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EloginActivityParam setNumberTextview(TextView view) {
        this.numberTextview = view;
        return this;
    }

    public EloginActivityParam setSloganTextview(TextView view) {
        this.sloganTextview = view;
        return this;
    }

    public EloginActivityParam setLoginButton(Button button) {
        this.loginButton = button;
        return this;
    }

    public EloginActivityParam setPrivacyCheckbox(CheckBox checkBox) {
        this.privacyCheckbox = checkBox;
        return this;
    }

    public EloginActivityParam setPrivacyTextview(TextView view) {
        this.privacyTextview = view;
        return this;
    }

    public EloginActivityParam setLoginOnClickListener(View.OnClickListener listener) {
        this.loginOnClickListener = listener;
        return this;
    }

    public EloginActivityParam setUiErrorListener(UIErrorListener listener) {
        this.uiErrorListener = listener;
        return this;
    }
}
