/*
 * Receives bind results for a Google Play services client and passes them to that client's
 * handler. On connect it stores a broker proxy in client.m while synchronized on client.l and
 * posts message 7 carrying this connection's generation; a null binder instead calls the static v
 * with the client. On disconnect it clears client.m and posts message 6.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class GmsServiceConnection implements ServiceConnection {
    public final int generation;
    public final com.google.android.gms.common.internal.a client;

    public GmsServiceConnection(com.google.android.gms.common.internal.a client, int generation) {
        this.client = client;
        this.generation = generation;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (iBinder == null) {
            com.google.android.gms.common.internal.a.v(this.client);
        } else {
            synchronized (this.client.l) {
                IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
                // queryLocalInterface returns the broker object directly when it lives in this
                // process; otherwise a GmsServiceBrokerProxy wraps the remote binder.
                this.client.m = queryLocalInterface instanceof GmsServiceBrokerProxy ? (GmsServiceBrokerProxy) queryLocalInterface : new GmsServiceBrokerProxy(iBinder);
            }
            Handler handler = this.client.j;
            handler.sendMessage(handler.obtainMessage(7, this.generation, -1, new ServiceConnectedCallback(this.client, 0)));
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (this.client.l) {
            this.client.m = null;
        }
        Handler handler = this.client.j;
        handler.sendMessage(handler.obtainMessage(6, this.generation, 1));
    }
}
