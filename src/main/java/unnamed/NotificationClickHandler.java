/*
 * OneSignal click listener that reads a page name from the notification's additional data and
 * loads MainActivity's redirect URL for that page in the WebView on the UI thread.
 */
package unnamed;

import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

import com.pelmezo.ludokhela.MainActivity;

import org.json.JSONObject;

/**
 * A clicked notification whose additional data has a page opens that page in the WebView.
 */
public final class NotificationClickHandler implements INotificationClickListener {
    public final MainActivity activity;

    public NotificationClickHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(INotificationClickEvent event) {
        JSONObject additionalData = event.getNotification().getAdditionalData();
        // Missing additional data and a missing page key both give an empty page, and the click
        // then does nothing here.
        String page = additionalData != null ? additionalData.optString("page", "") : "";
        if (!page.isEmpty()) {
            MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(() -> {
                // The null check runs on the UI thread right before loading, so a WebView that is
                // not yet set up skips the load.
                if (mainActivity.webView != null) {
                    mainActivity.webView.loadUrl(mainActivity.buildRedirectUrl(page));
                }
            });
        }
    }
}
