package app.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The in-app web view screen: loads the url it is started with; a page's new windows load here
 * too, through WebViewHost.
 */
public final class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.webView = new WebView(this);
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.setWebChromeClient(new WebViewHost(this));
        this.setContentView(this.webView);
        this.webView.loadUrl(this.getIntent().getStringExtra(EXTRA_URL));
    }
}
