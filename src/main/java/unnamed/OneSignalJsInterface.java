/*
 * Exposes MainActivity.oneSignalId to page JavaScript, read fresh on each call, so a later call
 * sees an id that was set after the page loaded.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.pelmezo.ludokhela.MainActivity;

/**
 * The page's window.OneSignalInterface: the push subscription id.
 */
public final class OneSignalJsInterface {
    public final MainActivity activity;

    public OneSignalJsInterface(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final String getSubscriptionId() {
        // Until an id is set, the page receives an empty string rather than null.
        return this.activity.oneSignalId != null ? this.activity.oneSignalId : "";
    }
}
