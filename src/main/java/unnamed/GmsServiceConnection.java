package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Each handler message carries the generation this connection was created with as arg1.
 */
public final class GmsServiceConnection implements ServiceConnection {
    public final int generation;
    public final com.google.android.gms.common.internal.a client;

    public GmsServiceConnection(com.google.android.gms.common.internal.a client, int generation) {
        this.client = client;
        this.generation = generation;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        com.google.android.gms.common.internal.a gmsClient = this.client;
        // A null binder takes the failure path and no broker proxy is built.
        if (iBinder == null) {
            com.google.android.gms.common.internal.a.v(gmsClient);
        } else {
            synchronized (gmsClient.l) {
                gmsClient = this.client;
                // Reuses a same-process GmsServiceBrokerProxy when the binder returns one;
                // otherwise wraps the remote binder.
                IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
                gmsClient.m = (queryLocalInterface == null || !(queryLocalInterface instanceof GmsServiceBrokerProxy)) ? new GmsServiceBrokerProxy(iBinder) : (GmsServiceBrokerProxy) queryLocalInterface;
            }
            gmsClient = this.client;
            int i = this.generation;
            Handler handler = gmsClient.j;
            // Posted after the lock is released, with the generation in arg1.
            handler.sendMessage(handler.obtainMessage(7, i, -1, new ServiceConnectedCallback(gmsClient, 0)));
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        com.google.android.gms.common.internal.a gmsClient;
        synchronized (this.client.l) {
            gmsClient = this.client;
            // Cleared under the same lock that guards the assignment in onServiceConnected.
            gmsClient.m = null;
        }
        Handler handler = gmsClient.j;
        handler.sendMessage(handler.obtainMessage(6, this.generation, 1));
    }
}
