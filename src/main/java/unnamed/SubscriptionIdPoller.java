/*
 * Self-rescheduling poll on the given handler, where startTime is fixed at construction. The
 * one-minute limit is therefore measured from that time, not from each try.
 */
package unnamed;

import android.os.Handler;

import com.onesignal.OneSignal;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Asks OneSignal for the push subscription id every 5 s until it has one or a minute has passed.
 */
public final class SubscriptionIdPoller implements Runnable {
    public static final long POLL_INTERVAL_MS = 5000L;
    public static final long POLL_LIMIT_MS = 60000L;
    public final MainActivity activity;
    public final long startTime;
    public final Handler handler;

    public SubscriptionIdPoller(MainActivity activity, long startTime, Handler handler) {
        this.activity = activity;
        this.startTime = startTime;
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            String subscriptionId = OneSignal.getUser().getPushSubscription().getId();
            // Storing a found id ends polling, since this path returns without reposting.
            if (subscriptionId != null && !subscriptionId.isEmpty()) {
                this.activity.oneSignalId = subscriptionId;
                return;
            }
        } catch (Exception e) {
            // OneSignal not ready yet
        }
        // A thrown exception counts as not found. For example, with startTime at 0, the run at 55
        // s schedules one at 60 s, which still tries but fails this check and stops, so there are
        // about 13 tries at most.
        if (System.currentTimeMillis() - this.startTime < POLL_LIMIT_MS) {
            this.handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    }
}
