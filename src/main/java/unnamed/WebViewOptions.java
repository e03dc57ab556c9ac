/*
 * A value object for WebView settings: switches for JavaScript and DOM storage plus a headers map,
 * with equality, hashing and text all built from these three fields.
 */
package unnamed;

import java.util.Map;

public final class WebViewOptions {
    public final boolean enableJavaScript;
    public final boolean enableDomStorage;
    public final Map headers;

    public WebViewOptions(boolean z, boolean z2, Map map) {
        this.enableJavaScript = z;
        this.enableDomStorage = z2;
        this.headers = map;
    }

    @Override
    public final boolean equals(Object obj) {
        // Requires exactly this class; when obj is the same reference, the field checks are
        // skipped and the method returns true.
        if (obj != null && obj.getClass().equals(WebViewOptions.class)) {
            if (this != obj) {
                WebViewOptions webViewOptions = (WebViewOptions) obj;
                if (!Endpoints.valuesEqual(this.enableJavaScript, webViewOptions.enableJavaScript) || !Endpoints.valuesEqual(this.enableDomStorage, webViewOptions.enableDomStorage) || !Endpoints.valuesEqual(this.headers, webViewOptions.headers)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starting from the class hash c, the result is c * 29791 + hash(js) * 961 + hash(dom) *
        // 31 + hash(headers), and int overflow wraps.
        int i = WebViewOptions.class.hashCode() * 31;
        int i1 = (Endpoints.hashOf(this.enableJavaScript) + i) * 31;
        int i2 = (Endpoints.hashOf(this.enableDomStorage) + i1) * 31;
        return Endpoints.hashOf(this.headers) + i2;
    }

    @Override
    public final String toString() {
        return "WebViewOptions(enableJavaScript=" + this.enableJavaScript + ", enableDomStorage=" + this.enableDomStorage + ", headers=" + this.headers + ")";
    }
}
