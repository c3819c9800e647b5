/*
 * Handles a page's file input by storing the WebView's callback on MainActivity. It then either
 * opens the chooser at once or requests permissions with request code 100 and returns true, which
 * leaves the callback pending on MainActivity until something answers it.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Opens the image chooser for a page's file input, asking the media permissions first.
 */
public final class AppWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        // Returning false tells the WebView that no chooser is shown; a missing app_settings
        // counts as enabled.
        if (mainActivity.appSettings != null && !mainActivity.appSettings.optBoolean("enable_file_upload", true)) {
            return false;
        }
        // A new file input replaces a pending one
        if (mainActivity.fileChooserCallback != null) {
            // Answering the old callback with null completes it as cancelled before it is dropped.
            mainActivity.fileChooserCallback.onReceiveValue(null);
        }
        mainActivity.fileChooserCallback = filePathCallback;
        if (!mainActivity.hasMediaPermission()) {
            // Android 13 (TIRAMISU) and later use the media permission set, older versions the
            // storage set.
            ActivityCompat.requestPermissions(mainActivity,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? mainActivity.MEDIA_PERMISSIONS : mainActivity.STORAGE_PERMISSIONS, 100);
            return true;
        }
        return mainActivity.openFileChooser();
    }
}
