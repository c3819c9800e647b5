/*
 * One Runnable class dispatches many MainActivity steps by a variant fixed at construction, so
 * each step can be posted to a handler or run on a background thread; unlisted variants reach
 * loadWebsite.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.pelmezo.ludokhela.MainActivity;

import java.net.InetAddress;

/**
 * The delayed and background steps that MainActivity starts, chosen by variant.
 */
public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int variant;

    public MainActivityRunnable(MainActivity activity, int variant) {
        this.activity = activity;
        this.variant = variant;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.variant) {
            case 0:
                // Persist the cookies of the freshly applied config's session
                CookieManager.getInstance().flush();
                return;
            case 1:
                // The background update has been consumed
                mainActivity.getIntent().removeExtra("background_config_update");
                return;
            case 3:
                // Toast.makeText needs a looper thread, so variant 3 must be run on the UI thread.
                Toast.makeText(mainActivity, "Could not load the online configuration", Toast.LENGTH_LONG).show();
                return;
            case 4:
                // The check is made when the runnable runs, so a network that came back during the
                // delay skips the offline game.
                if (!mainActivity.networkOnline) {
                    mainActivity.showOfflineGame();
                }
                return;
            case 5:
                mainActivity.checkBanStatus();
                return;
            case 7:
                // DNS warm-up for the base URL's host
                try {
                    // getByName blocks on DNS, so variant 7 belongs on a background thread; any
                    // failure, including a missing or unparsable baseUrl, is only logged as a
                    // warning.
                    InetAddress.getByName(Uri.parse(mainActivity.baseUrl).getHost());
                } catch (Exception e) {
                    Log.w("MainActivity", "DNS preload failed: " + e.getMessage());
                }
                return;
            case 8:
                mainActivity.checkBaseUrlReachable();
                return;
            case 13:
                mainActivity.forceRefreshWebView();
                return;
            case 14:
                mainActivity.setupWebView();
                return;
            default:
                // 6: after the blank page, 11: network back after the offline page
                mainActivity.loadWebsite();
        }
    }
}
