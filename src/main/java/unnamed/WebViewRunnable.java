package unnamed;

import android.webkit.WebView;

public final class WebViewRunnable implements Runnable {
    public final WebView webView;
    public final int variant;

    public WebViewRunnable(WebView webView, int variant) {
        this.webView = webView;
        this.variant = variant;
    }

    @Override
    public final void run() {
        this.webView.reload();
    }
}
