/*
 * Reloads the held WebView when run, so a reload can be posted or scheduled as a Runnable.
 */
package unnamed;

import android.webkit.WebView;

public final class WebViewRunnable implements Runnable {
    public final WebView webView;

    public WebViewRunnable(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        this.webView.reload();
    }
}
