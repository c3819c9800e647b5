/*
 * Activity-result callback that turns the chooser's result into a Uri array and answers the
 * WebView callback that MainActivity stored when the file input opened. It then clears that
 * callback so the next file input starts fresh.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Result of the image chooser: the chosen images, or null on cancel, go back to the page.
 */
public final class FileChooserResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public FileChooserResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        MainActivity mainActivity = this.activity;
        // With no pending callback there is nothing to answer, so the result is dropped.
        if (mainActivity.fileChooserCallback == null) {
            return;
        }
        Uri[] uris = null;
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // A multiple selection arrives as ClipData and a single pick as the intent's data URI;
            // for example, three chosen images give a three-element array.
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        // Cancel, a non-OK code or an intent without data all send null, which the page sees as no
        // file chosen.
        mainActivity.fileChooserCallback.onReceiveValue(uris);
        mainActivity.fileChooserCallback = null;
    }
}
