/*
 * Value object holding three WebView settings: whether JavaScript is enabled, whether DOM storage
 * is enabled, and a map of headers. Equality and toString cover all three fields.
 */
package app.plugin;

import java.util.Map;

import util.ValueUtil;

public final class WebViewOptions {

    public final boolean enableJavaScript;
    public final boolean enableDomStorage;
    public final Map headers;

    public WebViewOptions(boolean enableJavaScript, boolean enableDomStorage, Map headers) {
        this.enableJavaScript = enableJavaScript;
        this.enableDomStorage = enableDomStorage;
        this.headers = headers;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || WebViewOptions.class != obj.getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        WebViewOptions other = (WebViewOptions) obj;
        return ValueUtil.valuesEqual(this.enableJavaScript, other.enableJavaScript) && ValueUtil.valuesEqual(this.enableDomStorage, other.enableDomStorage) && ValueUtil.valuesEqual(this.headers, other.headers);
    }

    @Override
    public int hashCode() {
        // The hash chains the fields with multiplier 31, seeded with the class hash:
        // ((classHash*31 + h(js))*31 + h(dom))*31 + h(headers).
        return ValueUtil.valueHash(this.headers) + ((ValueUtil.valueHash(this.enableDomStorage) + ((ValueUtil.valueHash(this.enableJavaScript) + (WebViewOptions.class.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "WebViewOptions(enableJavaScript=" + this.enableJavaScript + ", enableDomStorage=" + this.enableDomStorage + ", headers=" + this.headers + ")";
    }
}
