/*
 * Plain timing holder with a static instance; reset only clears loadEndTime, and does nothing
 * while no instance is set.
 */
package unnamed;

/**
 * Startup and page load times of the session.
 */
public final class PerformanceMonitor {
    public static PerformanceMonitor instance;
    /**
     * Epoch milliseconds; SessionTimer subtracts it from System.currentTimeMillis().
     */
    public long appStartTime;
    public long loadStartTime;
    public long loadEndTime;
    public long sessionDuration;

    /**
     * Clears the previous page's end time when a new page starts.
     */
    public static void reset() {
        if (instance != null) {
            instance.loadEndTime = 0;
        }
    }
}
