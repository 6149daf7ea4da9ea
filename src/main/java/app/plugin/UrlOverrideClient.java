/*
 * WebView client that takes over every navigation: it loads the requested URL into the host
 * owner's webView itself and returns true.
 */
package app.plugin;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideClient extends WebViewClient {

    public final WebViewHost host;

    public UrlOverrideClient(WebViewHost webViewHost) {
        this.host = webViewHost;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        this.host.owner.webView.loadUrl(webResourceRequest.getUrl().toString());
        return true;
    }
}
