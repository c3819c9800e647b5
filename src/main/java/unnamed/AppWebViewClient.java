/*
 * Drives the app's WebView: it shows and hides the activity's loading view around page loads,
 * records load timing in the activity's PerformanceMonitor, tunes the cache mode and injects small
 * scripts based on the active network, and routes navigation. Main-frame load and HTTP errors can
 * switch to the activity's offline game when no network is available, or schedule a delayed
 * DelayedErrorAction. Requests whose URL matches tracking or ad patterns get an empty response.
 * Several steps are deferred through main-looper Handlers as DelayedPageAction, DelayedErrorAction
 * or JsInjector runnables, each carrying a small variant number.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmezo.ludokhela.MainActivity;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        MainActivity mainActivity = this.activity;
        mainActivity.hideLoadingView();
        PerformanceMonitor performanceMonitor = mainActivity.sessionTracker;
        if (performanceMonitor != null) {
            // Stamped before the checks below so the load duration uses this page's finish time.
            performanceMonitor.loadEndTime = System.currentTimeMillis();
            try {
                // Posts the mode-2 injector to the main thread; a failure to post is ignored so
                // the timing checks still run.
                new Handler(Looper.getMainLooper()).post(new JsInjector(webView, 2));
            } catch (Exception e) {
                // Not critical
            }
            long appStartTime = performanceMonitor.appStartTime;
            long loadStartTime = performanceMonitor.loadStartTime;
            // A zero start time means no start was recorded, so no durations are judged. Example:
            // appStartTime 0, loadStartTime 3000, loadEndTime 9000 gives 9000 ms since app start
            // (not over 10000, no startup hint) and 6000 ms for the load (over 5000, so the
            // WebView hint is logged).
            if (loadStartTime > 0) {
                long loadEndTime = performanceMonitor.loadEndTime;
                if (loadEndTime > 0) {
                    if (loadEndTime - appStartTime > 10000) {
                        Log.w("PerformanceMonitor", "\ud83d\udca1 SUGGESTION: App startup is slow. Consider enabling more aggressive caching");
                    }
                    if (loadEndTime - loadStartTime > 5000) {
                        Log.w("PerformanceMonitor", "\ud83d\udca1 SUGGESTION: WebView loading is slow. Check network optimization");
                    }
                }
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Variant 2 fires about 100 ms after finish and variant 1 about 1000 ms after, so variant
        // 2 runs first even though it is posted second.
        handler.postDelayed(new DelayedPageAction(this, webView, url, 1), 1000L);
        handler.postDelayed(new DelayedPageAction(this, webView, url, 2), 100L);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        MainActivity mainActivity = this.activity;
        // The activity's default applies unless appSettings explicitly contains
        // show_webview_loading; then that key decides, with a non-boolean value reading as false.
        boolean showLoading = mainActivity.isLoadingIndicatorEnabled();
        JSONObject appSettings = mainActivity.appSettings;
        if (appSettings != null && appSettings.has("show_webview_loading")) {
            showLoading = mainActivity.appSettings.optBoolean("show_webview_loading", false);
        }
        if (showLoading) {
            mainActivity.showLoadingView();
        }
        PerformanceMonitor performanceMonitor = mainActivity.sessionTracker;
        if (performanceMonitor != null) {
            // The start stamp is written before the static reset, and onPageFinished measures
            // loadEndTime against it.
            performanceMonitor.loadStartTime = System.currentTimeMillis();
            PerformanceMonitor.reset();
        }
        SdkHelper sdkHelper = mainActivity.sdkHelper;
        // Network tuning and the mode-1 injector thread run only when the activity has an
        // SdkHelper; any exception in the tuning is swallowed so the page load continues.
        if (sdkHelper != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) sdkHelper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (networkCapabilities != null) {
                            try {
                                WebSettings settings = webView.getSettings();
                                // Wi-Fi: default cache mode plus a DNS prefetch hint. Cellular:
                                // cache-else-network plus faster image rendering. Other
                                // transports leave the cache mode unchanged.
                                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                                    webView.evaluateJavascript("(function() {  const link = document.createElement('link');  link.rel = 'dns-prefetch';  link.href = '//user.game-portal.example';  document.head.appendChild(link);})()", null);
                                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                                    webView.evaluateJavascript("(function() {  const style = document.createElement('style');  style.textContent = 'img { image-rendering: optimizeSpeed; }';  document.head.appendChild(style);})()", null);
                                }
                            } catch (Exception e) {
                                // Not critical
                            }
                        }
                    }
                } else {
                    // Below Android M the transport is not checked and cache-else-network is
                    // selected unconditionally.
                    try {
                        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    } catch (Exception e) {
                        // Not critical
                    }
                }
            } catch (Exception e) {
                // Not critical
            }
            new Thread(new JsInjector(webView, 1)).start();
        }
        // Runs on every page start, whether or not the network tuning above happened.
        webView.evaluateJavascript("(function() {  const style = document.createElement('style');  style.textContent = 'body { -webkit-font-smoothing: antialiased; }';  document.head.appendChild(style);})()", null);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        MainActivity mainActivity = this.activity;
        // Hides the loading view for any failed resource, including subresources; only main-frame
        // failures go on to the offline game or the delayed action.
        mainActivity.hideLoadingView();
        // Below Android M no error code is inspected, so a main-frame error goes straight to the
        // delayed action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("MainActivity", "WebView error: " + webResourceError.getDescription() + " for URL: " + webResourceRequest.getUrl());
            if (webResourceRequest.isForMainFrame()) {
                int errorCode = webResourceError.getErrorCode();
                // Timeout, connect, host lookup and unknown errors switch to the offline game only
                // when offline, and that path skips the delayed action.
                if ((errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_UNKNOWN) && !mainActivity.isNetworkAvailable()) {
                    mainActivity.showOfflineGame();
                    return;
                }
            }
        }
        if (webResourceRequest.isForMainFrame()) {
            // Reached by main-frame errors not sent to the offline game; DelayedErrorAction
            // variant 0 runs two seconds later.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedErrorAction(this, webView, 0), 2000L);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // Logs every HTTP error, then acts only for the main frame. Example: 503 while offline
        // shows the offline game, 503 while online posts variant 1 for three seconds later, and
        // 404 only logs.
        Log.e("MainActivity", "HTTP error " + webResourceResponse.getStatusCode() + " for URL: " + webResourceRequest.getUrl());
        if (webResourceRequest.isForMainFrame()) {
            int statusCode = webResourceResponse.getStatusCode();
            // Status 0 counts as a failure only when offline; online, only 500 and above get the
            // delayed action.
            if (!this.activity.isNetworkAvailable() && (statusCode == 0 || statusCode >= 500)) {
                this.activity.showOfflineGame();
                return;
            }
            if (statusCode >= 500) {
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedErrorAction(this, webView, 1), 3000L);
            }
        }
    }

    // Tracking and ad requests are answered with an empty response.
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        String uri = webResourceRequest.getUrl().toString();
        if (uri.contains("google-analytics.com") || uri.contains("googletagmanager.com") || uri.contains("facebook.com/tr") || uri.contains("doubleclick.net") || uri.contains("/ads/") || uri.contains("analytics")) {
            // An empty text/plain body gives the page a successful, empty load instead of a
            // network error.
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returns false to let the WebView load the URL and true when the navigation is handled
        // here; checks run in order: app activity, login cookie clearing, base domain, in-app
        // URLs, then an external intent.
        String url = webResourceRequest.getUrl().toString();
        MainActivity mainActivity = this.activity;
        // While the app is not active the load is deferred: DelayedPageAction variant 3 is posted
        // for two seconds later, and returning true stops the WebView from loading now.
        if (!MainActivity.isAppActive(mainActivity)) {
            Log.w("MainActivity", "\u26a0\ufe0f App state not healthy - deferring URL loading: " + url);
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedPageAction(this, webView, url, 3), 2000L);
            return true;
        }
        // A URL containing login.php in any letter case clears session cookies before routing
        // continues.
        if (url.toLowerCase().contains("login.php")) {
            CookieManager.getInstance().removeSessionCookies(null);
        }
        if (mainActivity.isBaseDomainUrl(url)) {
            if (!url.contains("index.php") || url.contains("onesignal_id=")) {
                return false;
            }
            String trackedUrl = mainActivity.appendTrackingParams(url);
            if (trackedUrl.equals(url)) {
                return false;
            }
            webView.loadUrl(trackedUrl);
            return true;
        }
        if (MainActivity.isInAppUrl(mainActivity, url)) {
            return false;
        }
        try {
            // Other URLs open in an external app through ACTION_VIEW; if starting the activity
            // throws, returning false hands the URL back to the WebView.
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error opening external URL", e);
            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Same routing as the request overload, except the deferral posts DelayedPageAction
        // variant 0 and the log messages are marked legacy.
        if (!MainActivity.isAppActive(this.activity)) {
            Log.w("MainActivity", "\u26a0\ufe0f App state not healthy - deferring URL loading (legacy): " + url);
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedPageAction(this, webView, url, 0), 2000L);
            return true;
        }
        if (url.toLowerCase().contains("login.php")) {
            CookieManager.getInstance().removeSessionCookies(null);
        }
        MainActivity mainActivity = this.activity;
        if (mainActivity.isBaseDomainUrl(url)) {
            if (!url.contains("index.php") || url.contains("onesignal_id=")) {
                return false;
            }
            String trackedUrl = mainActivity.appendTrackingParams(url);
            if (trackedUrl.equals(url)) {
                return false;
            }
            webView.loadUrl(trackedUrl);
            return true;
        }
        if (MainActivity.isInAppUrl(mainActivity, url)) {
            return false;
        }
        try {
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error opening external URL (legacy)", e);
            return false;
        }
    }
}
