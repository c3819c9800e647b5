/*
 * Lazy singleton created on the first getInstance; it keeps the application context, not the
 * caller's, so holding it statically does not hold an activity.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the application context for the WebView client's network checks.
 */
public final class SdkHelper {
    public static SdkHelper instance;
    public final Context context;

    public SdkHelper(Context context) {
        this.context = context;
    }

    public static synchronized SdkHelper getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new SdkHelper(context.getApplicationContext());
        }
        return instance;
    }
}
