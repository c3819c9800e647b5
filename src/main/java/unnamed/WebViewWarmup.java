/*
 * Forces the WebView and CookieManager classes to load ahead of use. A failed lookup is swallowed,
 * so running it has no other effect.
 */
package unnamed;

/**
 * Background warm-up: loads the WebView classes before the first page.
 */
public final class WebViewWarmup implements Runnable {
    @Override
    public final void run() {
        try {
            Class.forName("android.webkit.WebView");
            Class.forName("android.webkit.CookieManager");
        } catch (Exception e) {
            // Not critical
        }
    }
}
