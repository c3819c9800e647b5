package unnamed;

import android.view.View;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Retry button of the error view: the config first when there is no base URL, else the site.
 */
public final class sf implements View.OnClickListener {
    public final int variant;
    public final MainActivity activity;

    public sf(int variant, MainActivity activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.hideErrorView();
        if (mainActivity.baseUrl == null || mainActivity.baseUrl.isEmpty()) {
            mainActivity.fetchRemoteConfig(false);
        } else {
            mainActivity.loadWebsite();
        }
    }
}
