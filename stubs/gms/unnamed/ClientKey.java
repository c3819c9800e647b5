// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

public class ClientKey {
    public final String name;
    public final Object key;

    public ClientKey(String name, Object key) {
        this.name = name;
        this.key = key;
    }
}
