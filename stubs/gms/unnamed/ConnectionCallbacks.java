// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void connect();

    void disconnect();

    boolean isConnected();

    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);
}
