/*
 * Covers the startup path from SplashActivity to MainActivity: splash look and timing, theme
 * colours, and how the remote config is fetched, cached and refreshed. Config is either cached
 * directly through AppRunner.cacheConfig or served by a StubServer. Each test pumps the main
 * looper with AppRunner.runUntil or idleFor until the expected URL or view state appears.
 * ThemeManager's static instance is cleared before each test and any server is stopped after it,
 * so no state crosses tests. Fetch cases steer the cache through the "app_config_cache"
 * preferences: "config_timestamp" sets its age and "app_version" sets its version tag.
 */
package com.pelmezo.ludokhela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class SplashConfigThemeTest {
    /**
     * "{{server}}" is replaced by the stub server's address (firstStart… expects URLs starting
     * with server.address() + "/index.php?"). cache_config_minutes is 60.
     */
    private static final String CONFIG = "{\"base_url\": \"{{server}}/index.php\", \"app_settings\": {\"cache_config_minutes\": 60}}";
    /**
     * Only some tests start a server, so it may stay null; tearDown stops it when set.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Clears the static ThemeManager so a theme built in an earlier test cannot carry into
        // this one.
        ThemeManager.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private static void cacheWithSplash(String appSettings) {
        AppRunner.cacheConfig("{\"base_url\": \"http://site.test/index.php\", \"app_settings\": " + appSettings + "}");
    }

    /**
     * The config fetch finishes after launch, so this waits up to 5000 ms for a URL to load.
     */
    private static MainActivity loadedActivity() {
        MainActivity activity = AppRunner.launch();
        AppRunner.runUntil(() -> AppRunner.loadedUrl(activity) != null, 5000);
        return activity;
    }

    @Test
    public void splashShowsLottieStepsAndHandsOverWithLaunchExtras() {
        cacheWithSplash("{\"splash_type\": \"lottie\", \"splash_timeout_ms\": 5000}");
        // The "custom" extra is only there to check that the splash passes it on to MainActivity.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("custom", "{}");
        // The start time is taken before setup, so idleFor can target 4900 ms after it, 100 ms
        // before the 5000 ms splash_timeout_ms.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, splash.lottieAnimation.getVisibility());
        assertEquals(1, splash.lottieAnimation.getComposition().getLayers().size());
        assertEquals(View.GONE, splash.logoImage.getVisibility());

        // At 100 ms before the timeout, the status shows the last step's text and no activity has
        // been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 4900 - SystemClock.uptimeMillis()));
        assertEquals("Finalizing setup...", splash.loadingStatusText.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Marks indicator 1 active; indicator 2 must stay inactive.
        splash.updateLoadingStep(1);
        assertEquals(R.drawable.loading_step_active, shadowOf(splash.stepIndicators[1].getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.loading_step_inactive, shadowOf(splash.stepIndicators[2].getBackground()).getCreatedFromResId());

        // Another 200 ms moves past the 5000 ms timeout. MainActivity must now have started with
        // the same "custom" extra, and the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{}", next.getStringExtra("custom"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTypesStaticAndNone() {
        cacheWithSplash("{\"splash_type\": \"static\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.logoImage.getVisibility());
        assertEquals(View.GONE, splash.lottieAnimation.getVisibility());

        // "static" shows only the logo, and "none" shows neither the logo nor the animation.
        cacheWithSplash("{\"splash_type\": \"none\"}");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.logoImage.getVisibility());
        assertEquals(View.GONE, splash.lottieAnimation.getVisibility());
    }

    @Test
    public void showSplashOffOpensMainActivityWithoutLayout() {
        cacheWithSplash("{\"show_splash\": false}");
        // Only create() runs: with show_splash false, the splash finishes and starts MainActivity
        // without ever setting its layout, so logo_image is not found.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(splash.isFinishing());
        assertNull(splash.findViewById(R.id.logo_image));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void themeFollowsConfigOnSplashAndMainActivity() {
        // "#FF0000" must come back as Color.RED. Dark mode must give white app-name text, and
        // MainActivity must set AppCompat's process-wide default night mode to MODE_NIGHT_YES.
        cacheWithSplash("{\"theme_mode\": \"dark\", \"primary_color\": \"#FF0000\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Color.WHITE, splash.appNameText.getCurrentTextColor());
        assertReadable(splash);
        assertEquals(Color.RED, splash.themeManager.getPrimaryColor());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        cacheWithSplash("{\"theme_mode\": \"light\"}");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Color.BLACK, splash.appNameText.getCurrentTextColor());
        assertReadable(splash);
    }

    /** The splash's texts stand out from the window background of the activity's day or night theme. */
    private static void assertReadable(SplashActivity splash) {
        TypedValue background = new TypedValue();
        // With resolveRefs true, the value holds the final colour rather than a reference to
        // another attribute.
        splash.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        for (TextView text : new TextView[]{splash.appNameText, splash.loadingStatusText, splash.loadingDescriptionText}) {
            // calculateContrast gives a ratio from 1 (same colour) to 21 (black on white) and
            // needs an opaque background. At least 4.5 is required here.
            assertTrue(ColorUtils.calculateContrast(text.getCurrentTextColor(), background.data) >= 4.5);
        }
    }

    @Test
    public void firstStartFetchesCachesAndAppliesConfig() throws Exception {
        // With no cache, the first launch has to fetch.
        server = AppRunner.serve(CONFIG, Collections.emptyList());
        MainActivity activity = loadedActivity();
        assertTrue(AppRunner.loadedUrl(activity).startsWith(server.address() + "/index.php?"));
        // The stored config must equal exactly what the server sent. It is tagged "1.0_1", and
        // exactly one request was made.
        String cached = activity.configPrefs.getString("config_data", null);
        assertEquals(server.config, cached);
        assertEquals("1.0_1", activity.configPrefs.getString("app_version", null));
        assertEquals(1, server.server.getRequestCount());
    }

    @Test
    public void freshCacheIsUsedWithoutFetchStaleOrOtherVersionIsFetched() throws Exception {
        server = AppRunner.serve(CONFIG, Collections.emptyList());
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("app_config_cache", Context.MODE_PRIVATE);
        AppRunner.cacheConfig("{\"base_url\": \"http://cached.test/index.php\"}");
        // With a fresh cache, create() alone loads the cached base URL, and the server sees no
        // request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(AppRunner.loadedUrl(activity).startsWith("http://cached.test/index.php"));
        assertEquals(0, server.server.getRequestCount());

        // Recaching restores the cached.test entry before each case. This matters because the
        // previous case's fetch replaced it with the server's config.
        AppRunner.cacheConfig("{\"base_url\": \"http://cached.test/index.php\"}");
        // With the cache aged 61 minutes, nothing loads in create(); the URL appears only after a
        // fetch from the server.
        cache.edit().putLong("config_timestamp", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61)).commit();
        MainActivity stale = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(AppRunner.loadedUrl(stale));
        AppRunner.runUntil(() -> AppRunner.loadedUrl(stale) != null, 5000);
        assertTrue(AppRunner.loadedUrl(stale).startsWith(server.address()));

        AppRunner.cacheConfig("{\"base_url\": \"http://cached.test/index.php\"}");
        // The entry is fresh but its version tag "0.9_0" differs from the app's, so it is
        // refetched too.
        cache.edit().putString("app_version", "0.9_0").commit();
        MainActivity otherVersion = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(AppRunner.loadedUrl(otherVersion));
        AppRunner.runUntil(() -> AppRunner.loadedUrl(otherVersion) != null, 5000);
        assertTrue(AppRunner.loadedUrl(otherVersion).startsWith(server.address()));
    }

    @Test
    public void failedFetchFallsBackToCachedBaseUrlOrErrorView() throws Exception {
        server = AppRunner.serve(CONFIG, Collections.emptyList());
        // The server is stopped at once, so the fetch fails, and timestamp 1 makes the cache as
        // old as it can be. The activity must fall back to the cached base_url.
        server.stop();
        AppRunner.cacheConfig("{\"base_url\": \"http://cached.test/index.php\"}");
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config_cache", Context.MODE_PRIVATE).edit()
                .putLong("config_timestamp", 1L).commit();
        MainActivity activity = loadedActivity();
        assertTrue(AppRunner.loadedUrl(activity).startsWith("http://cached.test/index.php"));

        // With no cache left, the failed fetch has nothing to fall back on: error text, a retry
        // button, no load and a toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config_cache", Context.MODE_PRIVATE).edit().clear().commit();
        activity = AppRunner.launch();
        // A lambda needs an effectively final variable, and activity is reassigned above, so a
        // copy is taken.
        MainActivity errorActivity = activity;
        AppRunner.runUntil(() -> errorActivity.errorText.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
        assertNull(AppRunner.loadedUrl(activity));
        assertEquals("App configuration missing base URL. Please contact support.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidOrIncompleteConfigTakesTheErrorPath() throws Exception {
        // Both bodies are rejected: the first is not JSON, and the second is JSON without
        // base_url. Either must show the error view and cache nothing. The previous server is
        // stopped before each new one starts.
        for (String body : new String[]{"not json", "{\"help_url\": \"x\"}"}) {
            if (server != null) {
                server.stop();
            }
            server = AppRunner.serve(body, Collections.emptyList());
            MainActivity activity = AppRunner.launch();
            AppRunner.runUntil(() -> activity.errorText.getVisibility() == View.VISIBLE, 5000);
            assertEquals(View.VISIBLE, activity.errorText.getVisibility());
            assertNull(activity.configPrefs.getString("config_data", null));
        }
    }

    @Test
    public void answerAfterTimeoutIsIgnored() throws Exception {
        MockWebServer slow = new MockWebServer();
        // The body arrives 4 s late, and "config.url" points the fetch at this server. Timestamp 1
        // makes the cache stale, so the fetch does start.
        slow.enqueue(new MockResponse().setBody("{\"base_url\": \"http://late.test/index.php\"}").setBodyDelay(4, TimeUnit.SECONDS));
        slow.start();
        System.setProperty("config.url", slow.url("/remote_config.json").toString());
        AppRunner.cacheConfig("{\"base_url\": \"http://cached.test/index.php\"}");
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config_cache", Context.MODE_PRIVATE).edit()
                .putLong("config_timestamp", 1L).commit();
        MainActivity activity = AppRunner.launch();
        // At 5500 ms the late body has arrived, yet the cached URL stays loaded and late.test is
        // never cached, so the fetch's time limit is under 4 s.
        AppRunner.runUntil(() -> false, 5500);
        assertTrue(AppRunner.loadedUrl(activity).startsWith("http://cached.test/index.php"));
        assertFalse(activity.configPrefs.getString("config_data", "").contains("late.test"));
        slow.shutdown();
    }

    @Test
    public void resumeRefreshReloadsOnlyWhenBaseUrlChanged() throws Exception {
        server = AppRunner.serve(CONFIG, Collections.emptyList());
        ActivityController<MainActivity> controller = AppRunner.launchController();
        MainActivity activity = controller.get();
        AppRunner.runUntil(() -> AppRunner.loadedUrl(activity) != null, 5000);
        String firstUrl = AppRunner.loadedUrl(activity);

        // Moving to another page makes any reload visible as the URL changing back.
        activity.webView.loadUrl("http://other.test/page.php");
        controller.pause().resume();
        // Resume triggers a second request. The extra 300 ms gives a reload time to happen; with
        // base_url unchanged, none must.
        AppRunner.runUntil(() -> server.server.getRequestCount() >= 2, 3000);
        AppRunner.runUntil(() -> false, 300);
        assertEquals("http://other.test/page.php", AppRunner.loadedUrl(activity));

        // The served base becomes /v2/index.php, so the next resume must reload. The query opens
        // with device_id here because no subscription id was set (PushDeepLinkTest shows
        // onesignal_id first when one is set).
        server.config = server.config.replace("/index.php", "/v2/index.php");
        controller.pause().resume();
        AppRunner.runUntil(() -> AppRunner.loadedUrl(activity).contains("/v2/"), 3000);
        assertTrue(AppRunner.loadedUrl(activity).startsWith(server.address() + "/v2/index.php?device_id="));
        assertFalse(firstUrl.contains("/v2/"));
    }

    @Test
    public void backgroundRefreshWithoutReloadHidesTheLoadingView() throws Exception {
        server = AppRunner.serve("{\"base_url\": \"{{server}}/index.php\", \"app_settings\": {\"show_loading_indicator\": true}}", Collections.emptyList());
        ActivityController<MainActivity> controller = AppRunner.launchController();
        MainActivity activity = controller.get();
        AppRunner.runUntil(() -> AppRunner.loadedUrl(activity) != null, 5000);
        // Hiding the view first makes each VISIBLE below come from the resume's refresh.
        activity.hideLoadingView();
        // The config comes back unchanged, then the config server is down
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            // The bar shows as soon as resume runs. The refresh must hide it both on an unchanged
            // config (first pass) and on a failed fetch (second pass, server stopped).
            assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
            AppRunner.runUntil(() -> activity.loadingBar.getVisibility() == View.GONE, 4000);
            assertEquals(View.GONE, activity.loadingBar.getVisibility());
            server.stop();
        }
    }
}
