/*
 * OneSignal observer that copies each new push subscription id into MainActivity.oneSignalId,
 * where the page reads it through OneSignalJsInterface.
 */
package unnamed;

import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;

import com.pelmezo.ludokhela.MainActivity;

public final class PushSubscriptionObserver implements IPushSubscriptionObserver {
    public final MainActivity activity;

    public PushSubscriptionObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPushSubscriptionChange(PushSubscriptionChangedState state) {
        String subscriptionId = state.getCurrent().getId();
        // A null or empty id keeps the previous one, so a change to no id never clears it.
        if (subscriptionId != null && !subscriptionId.isEmpty()) {
            this.activity.oneSignalId = subscriptionId;
        }
    }
}
