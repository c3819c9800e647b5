/*
 * Connectivity callback that clears MainActivity.networkOnline when a network is lost and, when
 * one becomes available, runs MainActivity.onNetworkRestored on the UI thread.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import com.pelmezo.ludokhela.MainActivity;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkStateCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        this.activity.runOnUiThread(() -> MainActivity.onNetworkRestored(this.activity));
    }

    @Override
    public final void onLost(Network network) {
        // Written directly on the callback's thread; only the restore path is moved to the UI
        // thread.
        this.activity.networkOnline = false;
    }
}
