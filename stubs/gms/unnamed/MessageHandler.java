// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * No handleMessage is overridden, so messages sent here do nothing, as Android's Handler ignores
 * them by default.
 */
public class MessageHandler extends Handler {
    public final ConnectionManager manager;
    public final int variant;

    public MessageHandler(ConnectionManager manager, Looper looper, int variant) {
        super(looper);
        this.manager = manager;
        this.variant = variant;
    }
}
