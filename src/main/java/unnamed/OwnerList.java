/*
 * Pairs a ConfigOwner with its own initially empty, mutable list of entries.
 */
package unnamed;

import java.util.ArrayList;

public final class OwnerList {
    public final ArrayList entries;
    public final ConfigOwner owner;

    public OwnerList(ConfigOwner owner) {
        this.entries = new ArrayList();
        this.owner = owner;
    }
}
