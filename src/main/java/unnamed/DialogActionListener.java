/*
 * One listener class serves every dialog button, with the variant fixed at construction choosing
 * the action and the clicked button index ignored. Every action is wrapped, so a failure such as
 * no app being able to open the link is only logged.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelmezo.ludokhela.MainActivity;

/**
 * Buttons of the ban and update dialogs: 0 Get Help, 1 Exit App, 2 store page, 3 continue anyway.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int variant;

    public DialogActionListener(MainActivity activity, int variant) {
        this.activity = activity;
        this.variant = variant;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        try {
            switch (this.variant) {
                case 0:
                    // Without a help URL, Get Help starts nothing.
                    if (mainActivity.helpUrl != null && !mainActivity.helpUrl.isEmpty()) {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mainActivity.helpUrl)));
                    }
                    return;
                case 1:
                    // finishAffinity closes this activity and the ones below it in the same task.
                    mainActivity.finishAffinity();
                    return;
                case 2:
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + mainActivity.getPackageName())));
                    return;
                default:
                    // Any variant other than 0 to 2 goes on to setupOneSignal.
                    mainActivity.setupOneSignal();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error handling dialog action", e);
        }
    }
}
