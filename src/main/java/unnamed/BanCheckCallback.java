/*
 * OkHttp callback for the ban check, running on OkHttp's thread. Every outcome except a ban hands
 * control to checkAppVersion on the UI thread, so a failed or unreadable check still goes on to
 * the version check.
 */
package unnamed;

import android.util.Log;

import com.pelmezo.ludokhela.MainActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Answer of the ban check: {"banned": true, "message": "..."} shows the ban dialog, anything else
 * goes on to the update check.
 */
public final class BanCheckCallback implements Callback {
    public final MainActivity activity;

    public BanCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("MainActivity", "Ban check failed", e);
        this.activity.runOnUiThread(this.activity::checkAppVersion);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        MainActivity mainActivity = this.activity;
        try {
            // A missing body or malformed JSON throws into the catch below, and the answer then
            // counts as not banned.
            JSONObject result = new JSONObject(response.body().string());
            if (result.optBoolean("banned", false)) {
                String message = result.optString("message", "Your device has been suspended.");
                mainActivity.banned = true;
                mainActivity.runOnUiThread(() -> mainActivity.showBanDialog(message));
                // This return skips checkAppVersion, though the finally block still closes the
                // response first.
                return;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error reading ban check answer", e);
        } finally {
            // Closing in finally releases the connection on every path, the early return included.
            response.close();
        }
        mainActivity.runOnUiThread(mainActivity::checkAppVersion);
    }
}
