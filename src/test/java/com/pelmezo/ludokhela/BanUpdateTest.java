/*
 * Drives the startup dialogs against a stub server. A ban check can suspend the device; otherwise,
 * or when the check fails, an optional update prompt may follow. A forced update downloads an APK
 * through DownloadManager and hands it to the package installer. Each test builds its config from
 * a shared base with help and ban-check URLs, launches the activity, and waits for the first alert
 * dialog. The FileProvider cache is cleared before each test, and the server is stopped after it.
 */
package com.pelmezo.ludokhela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BanUpdateTest {
    private StubServer server;

    @Before
    public void clearFileProviderCache() throws Exception {
        // FileProvider caches its roots statically, and each test has a new data directory
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection must make it accessible before the static map can be
        // read and cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * extraConfig is spliced in before the closing brace, so it must begin with a comma. bannedIds
     * become the stub server's ban list. The method returns once any alert dialog exists, waiting
     * up to six seconds.
     */
    private MainActivity start(String extraConfig, String... bannedIds) throws Exception {
        server = AppRunner.serve("{\"base_url\": \"{{server}}/index.php\", \"help_url\": \"{{server}}/help.php\", "
                + "\"bancheck_url\": \"{{server}}/bancheck.php\"" + extraConfig + "}", java.util.Arrays.asList(bannedIds));
        MainActivity activity = AppRunner.launch();
        AppRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 6000);
        return activity;
    }

    /**
     * Removes and returns the next queued started-activity intent, or null when none is queued.
     * Tests call it once before a click to drain earlier intents, so the following call sees only
     * what the click started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Idling the main looper runs the work the click posted, so its effects are visible to the
     * next assertions.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannedDeviceGetsSuspensionDialogWithHelpAndExit() throws Exception {
        // Passing the test's own device id makes the stub server report this device as banned.
        MainActivity activity = start("", AppRunner.DEVICE_ID);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(activity.banned);
        assertEquals("Account Suspended", shadowOf(dialog).getTitle());
        assertEquals("This device has been suspended.", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        String path;
        // Other requests, such as the config fetch, can reach the server first, so requests are
        // taken until the ban check appears; takeRequest blocks until one arrives.
        do {
            path = server.server.takeRequest().getPath();
        } while (!path.startsWith("/bancheck.php"));
        assertEquals("/bancheck.php?device_id=" + AppRunner.DEVICE_ID, path);

        // A banned device does not load the site again
        activity.webView.loadUrl("about:blank");
        // Because the device is banned, loadWebsite leaves the blank page in place.
        activity.loadWebsite();
        assertEquals("about:blank", AppRunner.loadedUrl(activity));
        nextStarted();
        // The positive button opens the configured help_url in a viewer.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse(server.address() + "/help.php"), nextStarted().getData());
        // The dialog cannot be cancelled, so the negative button, which finishes the activity, is
        // the only way out.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notBannedOrFailedBanCheckGoesOnToTheUpdateCheck() throws Exception {
        // Only latest_version_code is set here. The forced test sets min_required_version_code
        // instead, which makes the dialog non-cancelable.
        String update = ", \"app_update\": {\"latest_version_code\": 2, \"update_url\": \"https://store.test/app\"}";
        MainActivity activity = start(update);
        assertFalse(activity.banned);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("Update now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        nextStarted();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://store.test/app"), nextStarted().getData());
        // Stopped here because the second launch replaces the server field, and tearDown stops
        // only the latest one.
        server.stop();

        // The ban check server does not answer
        server = AppRunner.serve("{\"base_url\": \"http://site.test/index.php\", \"bancheck_url\": \"http://127.0.0.1:1/bancheck.php\""
                + update.replace("\"update_url\": \"https://store.test/app\"", "\"update_url\": \"\"") + "}", Collections.emptyList());
        // Reset so that the wait below cannot see the first launch's dialog.
        ShadowAlertDialog.reset();
        AppRunner.launch();
        AppRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 6000);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.pelmezo.ludokhela"), nextStarted().getData());
    }

    @Test
    public void forcedUpdateDownloadsAndInstallsTheApk() throws Exception {
        // With min_required_version_code, the forced dialog appears: download_url feeds the
        // positive button's download and website_url feeds the neutral button.
        MainActivity activity = start(", \"app_update\": {\"min_required_version_code\": 2, \"download_url\": \"{{server}}/app.apk\", "
                + "\"website_url\": \"https://site.test/download\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Required", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // The forced dialog hides its negative button, so the update cannot be declined.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("From website", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        nextStarted();
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Uri.parse("https://site.test/download"), nextStarted().getData());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadId is the id of the enqueued request; a completion broadcast must carry this id
        // to trigger the install.
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(activity.downloadId);
        assertEquals(Uri.parse(server.address() + "/app.apk"), shadowOf(request).getUri());
        assertEquals("LUDO KHELA Update", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/skplayerzone_update.apk"));

        // Creates the file under the request's destination name, because the shadow
        // DownloadManager never fetches anything.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "skplayerzone_update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K'});
        }
        // The URI is built with the same FileProvider authority, so it can be compared with the
        // one the install intent carries.
        Uri apkUri = FileProvider.getUriForFile(activity, "com.pelmezo.ludokhela.fileprovider", apk);
        // Registers an installer activity for the APK view intent, so that intent resolves to
        // something.
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "InstallStart";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive"), installer);

        // A completion broadcast for another download id is ignored, so no activity starts.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadId + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());

        // The matching id starts the install intent, which carries the FileProvider URI and a read
        // grant so the installer can open the file.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = nextStarted();
        assertNotNull(install);
        assertEquals(apkUri, install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With the file gone, installDownloadedApk shows only an error toast.
        apk.delete();
        activity.installDownloadedApk();
        assertEquals("Downloaded file not found or corrupted", ShadowToast.getTextOfLatestToast());
    }
}
