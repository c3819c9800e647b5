// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

import android.os.Bundle;

public interface ConnectionState {
    void begin();

    void connect();

    /** True when the state actually disconnected. */
    boolean disconnect();

    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);
}
