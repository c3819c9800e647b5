/*
 * Broadcast receiver that compares each completed download's id with MainActivity.downloadId and
 * installs the APK only when they match.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Installs the update once the download that MainActivity started completes.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public DownloadCompleteReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The default of -1 stands in when the id extra is absent; downloads whose id differs from
        // downloadId are ignored.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        if (id == this.activity.downloadId) {
            this.activity.installDownloadedApk();
        }
    }
}
