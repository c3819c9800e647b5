/*
 * Runnable posted with a fixed WebView and URL, where the variant picks the work. Every value
 * other than 1 and 2, not only 0 and 3, loads the stored URL.
 */
package unnamed;

import android.webkit.WebView;

/**
 * Work posted by AppWebViewClient: 0 and 3 retry a deferred navigation, 1 saves the login
 * session, 2 sends a page that finished blank to the blank-screen recovery.
 */
public final class DelayedPageAction implements Runnable {
    public final AppWebViewClient client;
    public final WebView webView;
    public final String url;
    public final int variant;

    public DelayedPageAction(AppWebViewClient client, WebView webView, String url, int variant) {
        this.client = client;
        this.webView = webView;
        this.url = url;
        this.variant = variant;
    }

    @Override
    public final void run() {
        if (this.variant == 1) {
            this.client.activity.saveLoginSession();
        } else if (this.variant == 2) {
            String currentUrl = this.webView.getUrl();
            // Only a WebView that still has no URL counts as blank; any loaded URL, even another
            // page's, skips recovery.
            if (currentUrl == null || currentUrl.isEmpty()) {
                // Recovery gets the stored URL, since the WebView has none to offer.
                this.client.activity.handleBlankScreen(this.webView, this.url);
            }
        } else {
            this.webView.loadUrl(this.url);
        }
    }
}
