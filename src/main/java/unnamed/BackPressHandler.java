/*
 * Enabled from construction through super(true), it chooses back navigation from MainActivity's
 * WebView and its backButtonRedirect map. It tries a per-page redirect first, then WebView
 * history, then finishes the activity.
 */
package unnamed;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Back button: a configured redirect for the current page, else WebView history, else close.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressHandler(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity mainActivity = this.activity;
        WebView webView = mainActivity.webView;
        String currentUrl = webView != null ? webView.getUrl() : null;
        if (currentUrl != null && mainActivity.backButtonRedirect != null) {
            // The redirect map is keyed by the page name that MainActivity.getPageFromUrl takes
            // from the current URL; a missing key or an empty value falls through to history.
            String target = mainActivity.backButtonRedirect.optString(MainActivity.getPageFromUrl(currentUrl), "");
            if (!target.isEmpty()) {
                webView.loadUrl(mainActivity.buildRedirectUrl(target));
                return;
            }
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        mainActivity.finish();
    }
}
