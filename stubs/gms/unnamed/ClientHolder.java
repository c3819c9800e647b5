// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

public class ClientHolder {
    public ConnectionManager connectionManager;
}
