/*
 * Routes a click on an update dialog button to one of three actions chosen when the listener is
 * built. The button index passed to onClick is ignored, so each button needs its own instance. Any
 * variant other than 0 or 1 views the URL with an ACTION_VIEW intent.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Update dialog buttons with a URL: 0 direct download, 1 download website, 2 update page.
 */
public final class UrlDialogActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public final int variant;

    public UrlDialogActionListener(MainActivity activity, String url, int variant) {
        this.activity = activity;
        this.url = url;
        this.variant = variant;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.variant == 0) {
            this.activity.downloadUpdate(this.url);
        } else if (this.variant == 1) {
            this.activity.openDownloadWebsite(this.url);
        } else {
            // Starting the view intent can throw, for example when no app handles the URL; the
            // error is only logged, so a click never crashes the activity.
            try {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
            } catch (Exception e) {
                Log.e("MainActivity", "Error opening update URL", e);
            }
        }
    }
}
