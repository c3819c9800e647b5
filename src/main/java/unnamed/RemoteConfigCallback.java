/*
 * OkHttp callback that races ConfigTimeoutRunnable through the shared responded flag. A valid body
 * claims the flag, cancels the timeout, caches the config and applies it on the UI thread. Every
 * bad outcome reposts the timeout to run at once, so ConfigTimeoutRunnable alone handles failure.
 * useCache separates a first load from a background refresh.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.pelmezo.ludokhela.MainActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Answer of the remote config request. Failures, non-2xx answers and bodies without a base_url run
 * the timeout runnable at once.
 */
public final class RemoteConfigCallback implements Callback {
    public final MainActivity activity;
    public final boolean[] responded;
    public final Handler timeoutHandler;
    public final Runnable timeoutRunnable;
    public final boolean useCache;

    public RemoteConfigCallback(MainActivity activity, boolean[] responded, Handler timeoutHandler, Runnable timeoutRunnable, boolean useCache) {
        this.activity = activity;
        this.responded = responded;
        this.timeoutHandler = timeoutHandler;
        this.timeoutRunnable = timeoutRunnable;
        this.useCache = useCache;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MainActivity", "Remote config request failed", e);
        failNow();
    }

    @Override
    public final void onResponse(Call call, Response response) {
        String body = null;
        try {
            if (response.isSuccessful()) {
                body = response.body().string();
                // A body that parses but has no base_url, or an empty one, counts as a failure;
                // unparsable JSON throws into the catch with the same result.
                if (new JSONObject(body).optString("base_url", "").isEmpty()) {
                    body = null;
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Invalid remote config", e);
            body = null;
        } finally {
            response.close();
        }
        if (body == null) {
            failNow();
            return;
        }
        // Claiming under the array's lock means an answer that arrives after the timeout has run
        // is dropped entirely, not even cached.
        synchronized (this.responded) {
            if (this.responded[0]) {
                return;
            }
            this.responded[0] = true;
        }
        this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
        MainActivity mainActivity = this.activity;
        // The old config is read before cacheConfig overwrites it, so the comparison below sees
        // the previous value.
        String oldConfig = mainActivity.configPrefs.getString("config_data", null);
        mainActivity.cacheConfig(body);
        String newConfig = body;
        mainActivity.runOnUiThread(() -> {
            if (!this.useCache) {
                mainActivity.applyConfig(newConfig, true);
            } else if (oldConfig == null || MainActivity.hasConfigChanged(oldConfig, newConfig)) {
                mainActivity.reloadWithConfig(newConfig);
            } else {
                // No reload follows, so nothing else hides the loading view that the fetch showed
                mainActivity.hideLoadingView();
                mainActivity.applyBackgroundConfig(newConfig);
            }
        });
    }

    private void failNow() {
        // Removing before posting makes the timeout run once and promptly, not again at its
        // original delay; its own flag check still blocks a second run.
        this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
        this.timeoutHandler.post(this.timeoutRunnable);
    }
}
