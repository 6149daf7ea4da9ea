/*
 * A clickable span that, on tap, starts WebViewActivity with its url under EXTRA_URL; the held
 * activity serves both as the intent's context and as the starter.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import app.plugin.WebViewActivity;

/**
 * The operator agreement's link: opens its page in the in-app web view.
 */
public final class PrivacyLinkSpan extends ClickableSpan {
    public final Activity activity;
    public final String url;

    public PrivacyLinkSpan(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, this.url));
    }
}
