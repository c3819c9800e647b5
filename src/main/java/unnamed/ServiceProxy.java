/*
 * Binder proxy that passes its remote binder and interface descriptor to RemoteProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class ServiceProxy extends RemoteProxyBase {
    public ServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
