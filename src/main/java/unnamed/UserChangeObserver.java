/*
 * Copies the current OneSignal push subscription id into the activity's oneSignalId on every user
 * state change. The id is read from the global OneSignal user, not from the state argument.
 */
package unnamed;

import com.onesignal.OneSignal;
import com.onesignal.user.state.IUserStateObserver;
import com.onesignal.user.state.UserChangedState;

import com.pelmezo.ludokhela.MainActivity;

/**
 * A user change can come with a push subscription: its id becomes the activity's oneSignalId.
 */
public final class UserChangeObserver implements IUserStateObserver {
    public final MainActivity activity;

    public UserChangeObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUserStateChange(UserChangedState state) {
        String subscriptionId = OneSignal.getUser().getPushSubscription().getId();
        // A null or empty id leaves any earlier value in place.
        if (subscriptionId != null && !subscriptionId.isEmpty()) {
            this.activity.oneSignalId = subscriptionId;
        }
    }
}
