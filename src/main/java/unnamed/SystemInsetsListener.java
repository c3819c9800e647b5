/*
 * Pads the view it is attached to by the system window insets on each side and returns the insets
 * unconsumed, so child views still receive them.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Keeps the main layout clear of the status and navigation bars.
 */
public final class SystemInsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public SystemInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // The padding is replaced, not added to, so repeated insets passes don't accumulate.
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets;
    }
}
