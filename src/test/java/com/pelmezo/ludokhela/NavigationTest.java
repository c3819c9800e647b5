/*
 * Checks the WebViewClient and activity behavior around navigation. This covers which URLs stay in
 * the WebView, which are reloaded with app parameters or opened outside, deferral while the window
 * lacks focus, request blocking, loading and error views, back-button handling and offline
 * recovery. setUp caches a config with an in-app pattern, a back redirect from game.php to
 * index.php and loading indicators turned on. It then starts the activity with window focus and
 * keeps its AppWebViewClient for direct calls. Timed behavior is checked by advancing the main
 * looper.
 */
package com.pelmezo.ludokhela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final String BASE = "http://site.test/index.php";
    /**
     * The base URL as the app loads it here, with app_session and app_version appended.
     */
    private static final String INDEX_WITH_PARAMS = BASE + "?app_session=1&app_version=1.0";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AppWebViewClient client;

    @Before
    public void setUp() {
        System.setProperty("config.url", "http://127.0.0.1:1/remote_config.json");
        AppRunner.setOnline(true);
        AppRunner.cacheConfig("{\"base_url\": \"" + BASE + "\", \"inapp_webview_urls_contain\": [\"pay.test\"], "
                + "\"back_button_redirect\": {\"game.php\": \"index.php\"}, \"app_settings\": {\"show_loading_indicator\": true, \"show_webview_loading\": true}}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Focus matters, because a navigation made while the window is unfocused is deferred (see
        // navigationWhileInactiveIsRetriedLater).
        controller.windowFocusChanged(true);
        activity = controller.get();
        client = (AppWebViewClient) shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Builds a request for url in which only getUrl and isForMainFrame vary; the method, headers,
     * gesture and redirect flags are fixed.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * A WebResourceError that carries just a code and a description built from it.
     */
    private static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return "error " + code;
            }
        };
    }

    /**
     * Returns true when the client takes the navigation over, either by loading it itself or by
     * sending it outside, and false when the WebView may load it as is.
     */
    private boolean navigate(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, request(url, true));
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void navigationKeepsSiteAndInAppUrlsAndOpensOthersOutside() {
        assertFalse(navigate("http://site.test/game.php"));
        assertFalse(navigate("http://m.site.test/game.php"));
        assertFalse(navigate("http://www.site.test/game.php"));
        assertFalse(navigate("https://pay.test/checkout"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A link to the index is taken over and reloaded with app_session and app_version appended
        // after its own query.
        assertTrue(navigate("http://site.test/index.php?tab=2"));
        assertEquals(BASE + "?tab=2&app_session=1&app_version=1.0", AppRunner.loadedUrl(activity));

        // Any other host opens in an external viewer.
        assertTrue(navigate("https://other.test/page"));
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://other.test/page"), outside.getData());

        // A foreign page whose path or query names an in-app pattern still opens outside
        assertTrue(navigate("https://other.test/pay.test?next=https://pay.test/&go=javascript:1"));
        assertEquals("other.test", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getHost());

        // No mixed content, and no file page reaches other origins
        WebSettings settings = activity.webView.getSettings();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
    }

    @Test
    public void navigationWhileInactiveIsRetriedLater() {
        // Losing window focus makes the activity defer navigation.
        controller.windowFocusChanged(false);
        // The navigation is claimed but not loaded yet; after two seconds it loads exactly as
        // given, with no added parameters.
        assertTrue(navigate("http://site.test/game.php"));
        assertFalse(AppRunner.loadedUrl(activity).endsWith("game.php"));
        advance(2000);
        assertEquals("http://site.test/game.php", AppRunner.loadedUrl(activity));
    }

    @Test
    public void trackerAndAdRequestsGetAnEmptyAnswer() throws Exception {
        // An analytics host gets a non-null response whose stream is already at its end, so the
        // page receives an empty answer.
        WebResourceResponse blocked = client.shouldInterceptRequest(activity.webView, request("https://www.google-analytics.com/collect", false));
        assertNotNull(blocked);
        assertEquals(-1, blocked.getData().read());
        // Site resources return null, which lets the WebView fetch them normally.
        assertNull(client.shouldInterceptRequest(activity.webView, request("http://site.test/app.js", false)));
    }

    @Test
    public void pageStartAndFinishDriveTheLoadingView() {
        // Hidden first, so that the visibility check below proves onPageStarted showed the loading
        // bar.
        activity.hideLoadingView();
        client.onPageStarted(activity.webView, "http://site.test/game.php", null);
        assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
        // The session tracker stamps the load start here and the load end on finish.
        assertTrue(activity.sessionTracker.loadStartTime > 0);
        client.onPageFinished(activity.webView, "http://site.test/game.php");
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        assertTrue(activity.sessionTracker.loadEndTime >= activity.sessionTracker.loadStartTime);
    }

    @Test
    public void backButtonRedirectsThenGoesBackThenCloses() {
        // back_button_redirect maps game.php to index.php, so back loads the index with its
        // parameters instead of going back.
        activity.webView.loadUrl("http://site.test/game.php?room=1");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(INDEX_WITH_PARAMS, AppRunner.loadedUrl(activity));

        activity.webView.loadUrl("http://site.test/profile.php");
        // With history and no redirect for this page, back steps back once in the WebView.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, back finishes the activity.
        shadowOf(activity.webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineStartShowsOfflinePageUntilNetworkReturns() {
        // Offline at start, the app loads the bundled offline page and shows a toast.
        AppRunner.setOnline(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(1000);
        assertEquals("file:///android_asset/offline.html", AppRunner.loadedUrl(offline));
        assertEquals("No internet connection - Loading offline game", ShadowToast.getTextOfLatestToast());

        // A network callback, even one with a null network, is enough to load the site again.
        offline.networkCallback.onAvailable(null);
        advance(1000);
        assertEquals(INDEX_WITH_PARAMS, AppRunner.loadedUrl(offline));
    }

    @Test
    public void mainFrameErrorsShowOfflinePageRefreshOrReload() {
        // Errors on subresources are ignored; only the main-frame error below changes the page.
        client.onReceivedError(activity.webView, request("http://site.test/x.js", false), error(WebViewClient.ERROR_HOST_LOOKUP));
        activity.webView.loadUrl("http://site.test/game.php");
        // A host lookup failure on the main frame blanks the page after about two seconds, then
        // loads the index half a second later.
        client.onReceivedError(activity.webView, request("http://site.test/game.php", true), error(WebViewClient.ERROR_HOST_LOOKUP));
        advance(2000);
        assertEquals("about:blank", AppRunner.loadedUrl(activity));
        advance(500);
        assertEquals(INDEX_WITH_PARAMS, AppRunner.loadedUrl(activity));

        int reloads = shadowOf(activity.webView).getReloadInvocations();
        // An HTTP error on the main frame causes one reload within three seconds.
        client.onReceivedHttpError(activity.webView, request(BASE, true), new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        advance(3000);
        assertEquals(reloads + 1, shadowOf(activity.webView).getReloadInvocations());

        // While offline, a connection error switches to the offline page at once, with no delay.
        AppRunner.setOnline(false);
        client.onReceivedError(activity.webView, request(BASE, true), error(WebViewClient.ERROR_CONNECT));
        assertEquals("file:///android_asset/offline.html", AppRunner.loadedUrl(activity));
    }

    @Test
    public void blankPageOnResumeAndRetryButtonLoadTheSiteAgain() {
        // A blank page found on resume is replaced by the index after a short delay.
        activity.webView.loadUrl("about:blank");
        controller.pause().resume();
        advance(1500);
        assertEquals(INDEX_WITH_PARAMS, AppRunner.loadedUrl(activity));

        activity.webView.loadUrl("about:blank");
        // The retry button hides the error text and reloads the index at once.
        activity.showErrorView();
        activity.retryButton.performClick();
        assertEquals(View.GONE, activity.errorText.getVisibility());
        assertEquals(INDEX_WITH_PARAMS, AppRunner.loadedUrl(activity));
    }
}
