/*
 * Shows a one-tap login screen for the device's own phone number, built in code, and reports
 * failures back through the shared LoginCallbackHolder.pendingResult. onCreate first checks that
 * the GYManager pre-login result is still valid. If it is not, the screen closes at once with an
 * error. Otherwise it builds the layout and hands the number, slogan, button, checkbox and privacy
 * views to GYManager.eAccountLogin along with listener and callback objects. Back presses and
 * early failures all go through finishWithResult, which answers the pending result at most once
 * per activity instance.
 */
package com.taldeza.app.getui;

import channel.MethodResult;

import listener.UiErrorListener;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import callback.AccountLoginCallback;

import text.StringUtil;

import com.g.gysdk.EloginActivityParam;
import com.g.gysdk.GYManager;
import com.g.gysdk.GyPreloginResult;

import login.OptionClickListener;
import login.LoginClickListener;
import login.PrivacyLinkSpan;
import login.LoginCallbackHolder;

public final class GetuiAuthActivity extends Activity {
    public static final int INITIAL_VALUE = 0;
    // Set once a result has been delivered, so the callback is only answered once.
    public boolean resultSent;

    /**
     * Sends an error to the pending result only the first time it is called, and only if a result
     * is still waiting. It always finishes the activity, even when nothing was sent.
     */
    public final void finishWithResult(String code, String message) {
        if (!this.resultSent) {
            this.resultSent = true;
            MethodResult result = LoginCallbackHolder.pendingResult;
            if (result != null) {
                // The holder is cleared before error() is called, so any later caller, in this or
                // another instance, finds null and cannot answer the same result twice.
                LoginCallbackHolder.pendingResult = null;
                result.error(code, message, null);
            }
        }

        this.finish();
    }

    @Override
    public final void onBackPressed() {
        // Pressing back counts as cancelling the login, not as a failure of the SDK.
        this.finishWithResult("cancelled", "已取消一键登录");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYManager manager = GYManager.getInstance();
        // When the check fails, setContentView is never reached, so the activity closes without
        // showing any layout.
        if (!manager.isPreLoginResultValid()) {
            this.finishWithResult("pre_login_failed", "本机号码认证已失效，请使用短信验证码");
        } else {
            GyPreloginResult preLoginResult = manager.getPreLoginResult();
            float density = this.getResources().getDisplayMetrics().density;
            // Converts dp to pixels, truncating toward zero; at density 2.75, 32 dp gives 88 px
            // and 28 dp gives 77 px.
            int topPadding = (int)(32.0F * density);
            int bottomPadding = (int)(28.0F * density);
            int horizontalPadding = (int)(24.0F * density);

            LinearLayout.LayoutParams fillParams;
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
            root.setBackgroundColor(Color.WHITE);
            this.setContentView(root);

            TextView backButton = new TextView(this);
            backButton.setText("‹  返回");
            backButton.setTextSize(18.0F);
            backButton.setTextColor(Color.DKGRAY);
            // The back text and the other-number button share OptionClickListener; the integer
            // argument (0 here, 1 below) is the only difference between them.
            backButton.setOnClickListener(new OptionClickListener(this, 0));
            fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(44.0F * density));
            root.addView(backButton, fillParams);

            View topSpace = new View(this);
            // Width 1 and height 0 with a weight make this a spacer that only takes a share of the
            // leftover height. The four spacers have weights 1, 1, 0.5 and 0.5, so 300 px of spare
            // height splits into 100, 100, 50 and 50.
            LinearLayout.LayoutParams topSpaceParams = new LinearLayout.LayoutParams(1, 0, 1.0F);
            root.addView(topSpace, topSpaceParams);

            TextView title = new TextView(this);
            title.setText("示例应用");
            title.setTextSize(28.0F);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.rgb(35, 50, 60));
            fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(52.0F * density));
            root.addView(title, fillParams);

            View middleSpace = new View(this);
            LinearLayout.LayoutParams middleSpaceParams = new LinearLayout.LayoutParams(1, 0, 1.0F);
            root.addView(middleSpace, middleSpaceParams);

            TextView number = new TextView(this);
            number.setText("本机号码");
            number.setTextSize(26.0F);
            number.setGravity(Gravity.CENTER);
            number.setTextColor(Color.rgb(35, 50, 60));
            fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(54.0F * density));
            root.addView(number, fillParams);

            TextView slogan = new TextView(this);
            slogan.setText("运营商认证服务");
            slogan.setTextSize(14.0F);
            slogan.setGravity(Gravity.CENTER);
            slogan.setTextColor(Color.GRAY);
            fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(38.0F * density));
            root.addView(slogan, fillParams);

            View oneClickSpace = new View(this);
            LinearLayout.LayoutParams oneClickSpaceParams = new LinearLayout.LayoutParams(1, 0, 0.5F);
            root.addView(oneClickSpace, oneClickSpaceParams);

            Button loginButton = new Button(this);
            loginButton.setText("本机号码一键登录");
            loginButton.setAllCaps(false);
            loginButton.setTextColor(Color.WHITE);
            loginButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(18, 184, 166)));
            fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(54.0F * density));
            root.addView(loginButton, fillParams);

            Button otherLoginButton = new Button(this);
            otherLoginButton.setText("其他手机号登录");
            otherLoginButton.setAllCaps(false);
            otherLoginButton.setOnClickListener(new OptionClickListener(this, 1));
            fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(52.0F * density));
            root.addView(otherLoginButton, fillParams);

            View bottomSpace = new View(this);
            LinearLayout.LayoutParams bottomSpaceParams = new LinearLayout.LayoutParams(1, 0, 0.5F);
            root.addView(bottomSpace, bottomSpaceParams);

            CheckBox privacyCheck = new CheckBox(this);
            privacyCheck.setText("我已阅读并同意");
            privacyCheck.setTextSize(14.0F);
            // The agreement box starts unchecked, and LoginClickListener below is given this
            // checkbox.
            privacyCheck.setChecked(false);
            fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(42.0F * density));
            root.addView(privacyCheck, fillParams);

            String privacyName = "运营商服务协议";
            // Falls back to the default agreement name when the pre-login result, its name, or a
            // blank name leaves nothing usable.
            if (preLoginResult != null && preLoginResult.getPrivacyName() != null) {
                privacyName = preLoginResult.getPrivacyName();
                if (StringUtil.isBlank(privacyName)) {
                    privacyName = "运营商服务协议";
                }
            }

            // A missing URL becomes the empty string, so the isBlank test below covers both null
            // and empty.
            String privacyUrl = preLoginResult != null ? preLoginResult.getPrivacyUrl() : null;
            if (privacyUrl == null) {
                privacyUrl = "";
            }

            TextView privacyText = new TextView(this);
            privacyText.setTextSize(13.0F);
            privacyText.setTextColor(Color.GRAY);
            // The operator agreement comes first, so its bracketed name starts at index 0. For a
            // 7-character name the link spans indices 0 to 9, covering 《, the name and 》.
            String fullText = "《" + privacyName + "》及《用户服务协议》《隐私政策》";
            SpannableString span = new SpannableString(fullText);
            // With a blank URL no span is added and the whole line stays plain text.
            if (!StringUtil.isBlank(privacyUrl)) {
                // Link covers the operator agreement name including its brackets.
                span.setSpan(new PrivacyLinkSpan(this, privacyUrl), 0, privacyName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            privacyText.setText(span);
            // Without LinkMovementMethod the ClickableSpan would be drawn but taps on it would not
            // reach it.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(60.0F * density));
            root.addView(privacyText, fillParams);

            // The login button gets no click listener of its own here; its clicks go through the
            // LoginClickListener set on the parameter object. UI errors and the final login
            // outcome come back through UiErrorListener and AccountLoginCallback, both of which
            // are given this activity.
            manager.eAccountLogin((new EloginActivityParam())
                    .setActivity(this)
                    .setNumberTextview(number)
                    .setSloganTextview(slogan)
                    .setLoginButton(loginButton)
                    .setPrivacyCheckbox(privacyCheck)
                    .setPrivacyTextview(privacyText)
                    .setLoginOnClickListener(new LoginClickListener(privacyCheck, this))
                    .setUiErrorListener(new UiErrorListener(3, this)), 8000,
                    new AccountLoginCallback(27, this));
        }
    }
}
