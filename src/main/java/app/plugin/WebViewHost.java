package app.plugin;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands a page that opens a new window a WebView whose links load in the owner's web view.
 */
public final class WebViewHost extends WebChromeClient {

    public final WebViewActivity owner;

    public WebViewHost(WebViewActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView window = new WebView(this.owner);
        window.setWebViewClient(new UrlOverrideClient(this));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
        resultMsg.sendToTarget();
        return true;
    }
}
