/*
 * Exposes two read-only getters to page JavaScript, each reading the held MainActivity on every
 * call, so later changes show up on the next call.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.pelmezo.ludokhela.MainActivity;

/**
 * The page's window.Android: the device id and app version.
 */
public final class AndroidJsInterface {
    public final MainActivity activity;

    public AndroidJsInterface(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final String getDeviceId() {
        // An unset device id comes back as an empty string, never null.
        return this.activity.deviceId != null ? this.activity.deviceId : "";
    }

    @JavascriptInterface
    public final String getAppVersion() {
        return this.activity.getVersionName();
    }
}
