// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

import android.os.Bundle;

/** The connected state: disconnecting or a suspended connection resets the manager to idle. */
public final class ConnectedState implements ConnectionState {
    public final ConnectionManager manager;

    public ConnectedState(ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void begin() {
        manager.retryCount = 0;
    }

    @Override
    public void connect() {
        // Already connected
    }

    @Override
    public boolean disconnect() {
        manager.resetState();
        return true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Already connected
    }

    @Override
    public void onConnectionSuspended(int cause) {
        manager.resetState();
    }
}
