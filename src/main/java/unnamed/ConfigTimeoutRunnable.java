/*
 * Shares a one-element boolean array with RemoteConfigCallback as a claim flag. Whichever of the
 * two sets responded[0] first, under the array's lock, acts; the other returns without doing
 * anything.
 */
package unnamed;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Fires when the remote config did not answer in time. The first of this and the answer wins.
 */
public final class ConfigTimeoutRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean[] responded;
    public final boolean useCache;

    public ConfigTimeoutRunnable(MainActivity activity, boolean[] responded, boolean useCache) {
        this.activity = activity;
        this.responded = responded;
        this.useCache = useCache;
    }

    @Override
    public final void run() {
        // Locking the shared array makes the check and the set one atomic step, so two threads
        // can't both see false.
        synchronized (this.responded) {
            if (this.responded[0]) {
                return;
            }
            this.responded[0] = true;
        }
        // A background refresh keeps the current config and hides the loading view it showed; a
        // first load goes on with the default one
        if (!this.useCache) {
            this.activity.applyDefaultConfig();
            this.activity.configLoaded = true;
            this.activity.checkBanStatus();
        } else {
            this.activity.hideLoadingView();
        }
    }
}
