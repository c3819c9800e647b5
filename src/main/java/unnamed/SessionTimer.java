/*
 * Self-rescheduling Runnable: each run updates the monitor's sessionDuration from appStartTime and
 * reposts itself on the same handler 30 s later, so it keeps running until it is removed from that
 * handler.
 */
package unnamed;

import android.os.Handler;

/**
 * The 30-second session timer: records the elapsed session time and posts itself again.
 */
public final class SessionTimer implements Runnable {
    public final PerformanceMonitor tracker;
    public final Handler handler;

    public SessionTimer(PerformanceMonitor tracker, Handler handler) {
        this.tracker = tracker;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.tracker.sessionDuration = System.currentTimeMillis() - this.tracker.appStartTime;
        this.handler.postDelayed(this, 30000L);
    }
}
