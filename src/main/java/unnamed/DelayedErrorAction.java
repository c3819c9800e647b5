/*
 * Runnable chosen by variant: 0 hands the WebView and its URL to handleBlankScreen through the
 * client's activity, and any value other than 0 reloads.
 */
package unnamed;

import android.webkit.WebView;

/**
 * Recovery after a main-frame error: 0 the blank-screen recovery, 1 a reload.
 */
public final class DelayedErrorAction implements Runnable {
    public final AppWebViewClient client;
    public final WebView webView;
    public final int variant;

    public DelayedErrorAction(AppWebViewClient client, WebView webView, int variant) {
        this.client = client;
        this.webView = webView;
        this.variant = variant;
    }

    @Override
    public final void run() {
        if (this.variant == 0) {
            // The URL is read when the action runs, not when it was posted, so it reflects any
            // navigation made in between.
            this.client.activity.handleBlankScreen(this.webView, this.webView.getUrl());
        } else {
            this.webView.reload();
        }
    }
}
