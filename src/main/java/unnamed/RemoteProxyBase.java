/*
 * Base for binder proxies: stores the remote IBinder and its descriptor, and asBinder returns that
 * binder as it is.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * An IInterface over a remote binder with its interface descriptor.
 */
public class RemoteProxyBase implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public RemoteProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
