/*
 * Error-view retry button that hides the error view first, then restarts from the earliest step
 * that is missing.
 */
package unnamed;

import android.view.View;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Retry button of the error view: the config first when there is no base URL, else the site.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.hideErrorView();
        // A null or empty baseUrl sends the retry to fetchRemoteConfig(false); any base URL that
        // is set reloads the site directly.
        if (mainActivity.baseUrl == null || mainActivity.baseUrl.isEmpty()) {
            mainActivity.fetchRemoteConfig(false);
        } else {
            mainActivity.loadWebsite();
        }
    }
}
