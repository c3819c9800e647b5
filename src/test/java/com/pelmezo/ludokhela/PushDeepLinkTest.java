/*
 * Checks how push and deep-link data steer MainActivity, each test caching a config whose base_url
 * is BASE before the activity starts. A subscription id from PushSubscriptionObserver must reach
 * the tracking parameters, redirect URLs and the WebView's JavaScript interfaces. A notification
 * click, a VIEW intent or a "custom" extra must load its page resolved against the base, and a
 * page outside the base origin falls back to the base. SubscriptionIdPoller must stop rescheduling
 * itself once its time limit is past, and startup must finish with no OneSignal app id.
 */
package com.pelmezo.ludokhela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.notifications.INotification;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;
import com.onesignal.user.subscriptions.PushSubscriptionState;

import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AndroidJsInterface;
import unnamed.NotificationClickHandler;
import unnamed.OneSignalJsInterface;
import unnamed.PushSubscriptionObserver;
import unnamed.SubscriptionIdPoller;

@RunWith(RobolectricTestRunner.class)
public class PushDeepLinkTest {
    private static final String BASE = "http://site.test/index.php";

    /**
     * The config is cached before the activity is built, so it starts from BASE; setup() carries
     * it through create, start and resume.
     */
    private static MainActivity startWith(Intent intent) {
        AppRunner.cacheConfig("{\"base_url\": \"" + BASE + "\"}");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void pushSubscriptionIdReachesIndexUrlsAndThePage() {
        AppRunner.cacheConfig("{\"base_url\": \"" + BASE + "\"}");
        MainActivity activity = AppRunner.launch();
        // The change runs from an empty, unsubscribed state to id "sub-123", and that id must then
        // reach every place checked below.
        new PushSubscriptionObserver(activity).onPushSubscriptionChange(new PushSubscriptionChangedState(
                new PushSubscriptionState("", "", false), new PushSubscriptionState("sub-123", "token", true)));
        // BASE has no query, so the parameters open with "?" in the order onesignal_id, device_id,
        // app_session, app_version:
        // "?onesignal_id=sub-123&device_id=…&app_session=1&app_version=1.0".
        assertEquals(BASE + "?onesignal_id=sub-123&device_id=" + AppRunner.DEVICE_ID + "&app_session=1&app_version=1.0",
                activity.appendTrackingParams(BASE));
        assertTrue(activity.buildRedirectUrl("index.php").contains("onesignal_id=sub-123"));
        OneSignalJsInterface oneSignal = (OneSignalJsInterface) shadowOf(activity.webView).getJavascriptInterface("OneSignalInterface");
        assertEquals("sub-123", oneSignal.getSubscriptionId());
        AndroidJsInterface android = (AndroidJsInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
        assertEquals(AppRunner.DEVICE_ID, android.getDeviceId());
        assertEquals("1.0", android.getAppVersion());
    }

    @Test
    public void startupGoesOnWithoutOneSignalAppId() {
        AppRunner.cacheConfig("{\"base_url\": \"" + BASE + "\"}");
        MainActivity activity = AppRunner.launch();
        // The ban check step (1.5 s) runs the update check and the push setup
        AppRunner.runUntil(() -> false, 2000);
        assertFalse(MyApplication.isOneSignalInitialized());
        assertFalse(activity.isFinishing());
        assertTrue(activity.webViewReady);
    }

    @Test
    public void notificationClickOpensItsPage() throws Exception {
        MainActivity activity = startWith(null);
        JSONObject data = new JSONObject().put("page", "game.php");
        // The proxy answers getAdditionalData with the page data and null for any other method.
        // The event proxy returns the notification for every method, so any getter the handler
        // calls yields it.
        INotification notification = (INotification) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{INotification.class}, (proxy, method, args) -> method.getName().equals("getAdditionalData") ? data : null);
        INotificationClickEvent event = (INotificationClickEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{INotificationClickEvent.class}, (proxy, method, args) -> notification);
        new NotificationClickHandler(activity).onClick(event);
        // Runs what the click handler queued on the main looper; the loaded URL is read only after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://site.test/game.php", AppRunner.loadedUrl(activity));
    }

    @Test
    public void deepLinkAndNotificationExtrasOpenTheirPage() {
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.test/game.php?room=5"));
        // The link's host links.test is dropped; its path and query "game.php?room=5" are resolved
        // against BASE.
        assertEquals("http://site.test/game.php?room=5", AppRunner.loadedUrl(startWith(deepLink)));

        // In the "custom" JSON, object "a" carries the page, which is loaded, and actionId, which
        // must appear on the activity's intent as "onesignal_action".
        Intent push = new Intent().putExtra("custom", "{\"a\": {\"page\": \"profile.php\", \"actionId\": \"open\"}}");
        MainActivity activity = startWith(push);
        assertEquals("http://site.test/profile.php", AppRunner.loadedUrl(activity));
        assertEquals("open", activity.getIntent().getStringExtra("onesignal_action"));
    }

    @Test
    public void pageOutsideTheBaseOriginLoadsTheBaseUrl() {
        AppRunner.cacheConfig("{\"base_url\": \"http://site.test\"}");
        // The base has no trailing slash, so this path joined to it as plain text would name host
        // site.test.evil.test. That is outside the base origin, so the bare base URL is expected.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.test/.evil.test/steal"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, deepLink).setup().get();
        assertEquals("http://site.test", AppRunner.loadedUrl(activity));
    }

    @Test
    public void pollerRetriesUntilItsTimeLimit() {
        MainActivity activity = startWith(null);
        Handler handler = new Handler(Looper.getMainLooper());
        // One poller starts now and one started 61 s ago. The first reschedules itself and the
        // second does not, so the limit lies between 0 and 61 s.
        SubscriptionIdPoller polling = new SubscriptionIdPoller(activity, System.currentTimeMillis(), handler);
        polling.run();
        assertTrue(handler.hasCallbacks(polling));
        SubscriptionIdPoller expired = new SubscriptionIdPoller(activity, System.currentTimeMillis() - 61000L, handler);
        expired.run();
        assertFalse(handler.hasCallbacks(expired));
    }
}
