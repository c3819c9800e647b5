// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

public final class Checks {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
