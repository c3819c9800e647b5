package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import com.pelmezo.ludokhela.MainActivity;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final int variant;
    public final MainActivity activity;

    public NetworkStateCallback(int variant, MainActivity activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        this.activity.runOnUiThread(() -> MainActivity.onNetworkRestored(this.activity));
    }

    @Override
    public final void onLost(Network network) {
        this.activity.networkOnline = false;
    }
}
