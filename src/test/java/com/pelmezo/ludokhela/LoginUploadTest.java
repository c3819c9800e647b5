/*
 * Exercises login persistence and web file uploads on activities started from a cached config,
 * while the remote config cannot be reached. A session is saved to the user_login_cache
 * preferences once a page finishes with session-like cookies and then answers a localStorage
 * query. Saved sessions are restored within 30 days, wiped after that, and also wiped when the
 * stored app version differs. File inputs from the page go through the WebChromeClient to a
 * permission request or an image chooser. The chosen URIs come back through a callback that
 * collects them in answers.
 */
package com.pelmezo.ludokhela;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class LoginUploadTest {
    private static final String BASE = "http://site.test/index.php";
    /**
     * Each callback call appends its value, null included, so indexes follow the order in which
     * results were delivered.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // Port 1 on loopback refuses connections, so the remote fetch fails and the cached config
        // written by start decides the setup.
        System.setProperty("config.url", "http://127.0.0.1:1/remote_config.json");
        AppRunner.setOnline(true);
        // CookieManager is shared across tests, so each test starts with no cookies.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * appSettings is spliced in raw and must be valid JSON; setup drives the activity through to
     * resumed.
     */
    private static MainActivity start(String appSettings) {
        AppRunner.cacheConfig("{\"base_url\": \"" + BASE + "\", \"app_settings\": " + appSettings + "}");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences loginPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_login_cache", Context.MODE_PRIVATE);
    }

    /**
     * Calls the app's page-finished handler directly with the current URL, then advances the main
     * looper one second so the work it posts runs.
     */
    private static void finishPage(MainActivity activity) {
        ((AppWebViewClient) shadowOf(activity.webView).getWebViewClient()).onPageFinished(activity.webView, activity.webView.getUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * answers::add acts as the file path callback; the return value tells whether the app took the
     * request.
     */
    private boolean openFileInput(MainActivity activity) {
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        return chrome.onShowFileChooser(activity.webView, answers::add, null);
    }

    private static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @Test
    public void sessionIsSavedWhenAPageFinishesWithSessionCookies() {
        MainActivity activity = start("{}");
        CookieManager.getInstance().setCookie(BASE, "session_id=abc123");
        finishPage(activity);
        // A session cookie alone is not enough; login stays invalid until the page answers the
        // script.
        assertFalse(activity.isLoginValid());
        // The page answers the localStorage query
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"id\\\":7}\"");
        assertTrue(activity.isLoginValid());
        assertTrue(loginPrefs().getString("user_cookies", "").contains("session_id=abc123"));
        // The raw script result, still JSON-quoted, is stored as user_data.
        assertEquals("\"{\\\"id\\\":7}\"", loginPrefs().getString("user_data", null));
    }

    @Test
    public void cookiesThatDoNotLookLikeASessionAreNotSaved() {
        MainActivity activity = start("{}");
        // A cookie with no session-like name leaves nothing saved.
        CookieManager.getInstance().setCookie(BASE, "theme=dark");
        finishPage(activity);
        assertFalse(loginPrefs().contains("user_session"));
        assertFalse(activity.isLoginValid());
    }

    @Test
    public void savedCookiesAreRestoredWithin30DaysAndClearedAfter() {
        // A one-day-old timestamp is inside the 30-day window, so the saved cookies are put back
        // into CookieManager on start.
        loginPrefs().edit().putString("user_cookies", "sid=42").putString("user_session", "active")
                .putLong("login_timestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).commit();
        start("{}");
        assertTrue(CookieManager.getInstance().getCookie(BASE).contains("sid=42"));

        CookieManager.getInstance().removeAllCookies(null);
        // At 31 days the login counts as expired: no cookie is restored, and the whole preferences
        // file is cleared.
        loginPrefs().edit().putLong("login_timestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)).commit();
        start("{}");
        assertNull(CookieManager.getInstance().getCookie(BASE));
        assertTrue(loginPrefs().getAll().isEmpty());
    }

    @Test
    public void newAppVersionClearsCachesAndLogin() {
        // Only create runs here, so no page loads; the stored last_version differs from the
        // running app's, which triggers the reset.
        AppRunner.cacheConfig("{\"base_url\": \"" + BASE + "\"}");
        RuntimeEnvironment.getApplication().getSharedPreferences("app_state", Context.MODE_PRIVATE).edit().putString("last_version", "0.9_0").commit();
        loginPrefs().edit().putString("user_session", "active").putLong("login_timestamp", System.currentTimeMillis()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(loginPrefs().getAll().isEmpty());
        // The cached config is dropped along with the login.
        assertNull(activity.configPrefs.getString("config_data", null));
        assertNull(AppRunner.loadedUrl(activity));
    }

    @Test
    public void fileInputOpensImageChooserAndReturnsTheChoice() {
        grantMedia();
        MainActivity activity = start("{}");
        // A handler for ACTION_IMAGE_CAPTURE lets the chooser carry a camera intent among its
        // initial intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        assertTrue(openFileInput(activity));
        // The chooser's EXTRA_INTENT is the content picker, while the camera intent travels in
        // EXTRA_INITIAL_INTENTS.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertNotNull(chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));

        Uri one = Uri.parse("content://media/1");
        // A single pick arrives as the result's data URI and is delivered as a one-element array.
        // The callback is then cleared, so it is used only once.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[]{one}, answers.get(0));
        assertNull(activity.fileChooserCallback);

        // A new file input replaces a pending one, which gets nothing
        openFileInput(activity);
        // The second open answers the first pending callback with null, which lands at index 1.
        openFileInput(activity);
        assertNull(answers.get(1));
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Two choosers were started, and only the second belongs to the live request, so the first
        // is skipped.
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        Uri two = Uri.parse("content://media/2");
        // Multiple picks arrive as ClipData items and are returned in item order.
        ClipData clip = ClipData.newRawUri("images", one);
        clip.addItem(new ClipData.Item(two));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, chosen);
        assertArrayEquals(new Uri[]{one, two}, answers.get(2));

        openFileInput(activity);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling answers null and clears the pending callback, so the page can open the input
        // again.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(3));
        assertNull(activity.fileChooserCallback);
    }

    @Test
    public void missingPermissionsAreAskedFirst() {
        // No media permissions are granted yet, so opening the input asks for them first.
        MainActivity activity = start("{}");
        assertTrue(openFileInput(activity));
        // Robolectric records a permission request as an activity started with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(activity.MEDIA_PERMISSIONS, asked.requestedPermissions);

        // The user grants what was asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Delivering the grant with the same request code resumes the pending file request, which
        // now opens the chooser.
        activity.onRequestPermissionsResult(100, asked.requestedPermissions, granted);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void disabledUploadOpensNothing() {
        grantMedia();
        // With enable_file_upload false, onShowFileChooser returns false and keeps no callback.
        MainActivity activity = start("{\"enable_file_upload\": false}");
        assertFalse(openFileInput(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(activity.fileChooserCallback);
    }
}
