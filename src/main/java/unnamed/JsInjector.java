/*
 * Runnable that picks one of two fixed scripts by variant, with any value other than 1 giving the
 * lazy-loading one. It posts the evaluation to the WebView, so it may be started from any thread.
 */
package unnamed;

import android.webkit.WebView;

/**
 * Small page scripts: 1 (from a background thread) drops the tap highlight, 2 makes images load
 * lazily.
 */
public final class JsInjector implements Runnable {
    public final WebView webView;
    public final int variant;

    public JsInjector(WebView webView, int variant) {
        this.webView = webView;
        this.variant = variant;
    }

    @Override
    public final void run() {
        // Each script is an immediately invoked function, so its variables stay out of the page's
        // global scope.
        String script = this.variant == 1
                ? "(function() {  document.documentElement.style.webkitTapHighlightColor = 'transparent';})()"
                : "(function() {  document.querySelectorAll('img').forEach(function(img) { img.loading = 'lazy'; });})()";
        // evaluateJavascript must run on the WebView's thread
        this.webView.post(() -> this.webView.evaluateJavascript(script, null));
    }
}
