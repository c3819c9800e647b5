/*
 * Returns a new WorkRequestBuilder seeded with Defaults.DEFAULT on each call.
 */
package unnamed;

public abstract class DefaultWorkRequestFactory {
    public static WorkRequestBuilder createDefault() {
        return new WorkRequestBuilder(Defaults.DEFAULT);
    }
}
