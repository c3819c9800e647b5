/*
 * Holds only the Defaults passed to its constructor, with no other state or behavior.
 */
package unnamed;

/**
 * A work request builder seeded with its defaults.
 */
public final class WorkRequestBuilder {
    public final Defaults defaults;

    public WorkRequestBuilder(Defaults defaults) {
        this.defaults = defaults;
    }
}
