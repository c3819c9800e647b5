/*
 * OneSignal in-app message lifecycle listener with one handler per stage: before and after
 * display, and before and after dismissal. Each handler reads the id from the event's message and
 * keeps no state, so the callbacks need no particular order and touch nothing else in the app.
 */
package unnamed;

import com.onesignal.inAppMessages.IInAppMessageDidDismissEvent;
import com.onesignal.inAppMessages.IInAppMessageDidDisplayEvent;
import com.onesignal.inAppMessages.IInAppMessageLifecycleListener;
import com.onesignal.inAppMessages.IInAppMessageWillDismissEvent;
import com.onesignal.inAppMessages.IInAppMessageWillDisplayEvent;

/**
 * In-app message lifecycle: reads each event's message id, like MyApplication's handlers.
 */
public final class InAppMessageLifecycleHandler implements IInAppMessageLifecycleListener {
    @Override
    public final void onWillDisplay(IInAppMessageWillDisplayEvent event) {
        event.getMessage().getMessageId();
    }

    @Override
    public final void onDidDisplay(IInAppMessageDidDisplayEvent event) {
        event.getMessage().getMessageId();
    }

    @Override
    public final void onWillDismiss(IInAppMessageWillDismissEvent event) {
        event.getMessage().getMessageId();
    }

    @Override
    public final void onDidDismiss(IInAppMessageDidDismissEvent event) {
        event.getMessage().getMessageId();
    }
}
