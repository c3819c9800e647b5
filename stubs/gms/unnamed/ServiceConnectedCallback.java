// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

/** The payload of the "service connected" message. */
public class ServiceConnectedCallback {
    public final com.google.android.gms.common.internal.a client;
    public final int variant;

    public ServiceConnectedCallback(com.google.android.gms.common.internal.a client, int variant) {
        this.client = client;
        this.variant = variant;
    }
}
