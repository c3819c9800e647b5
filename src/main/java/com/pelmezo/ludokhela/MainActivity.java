/*
 * Hosts the app's web content in one WebView and drives startup from a JSON config fetched over
 * HTTP or read from a timed cache in SharedPreferences. onCreate prepares preferences, views and
 * callbacks, then applies a cached config or calls fetchRemoteConfig. applyConfig fills the
 * fields, sets configLoaded and, on an initial load, runs setupWebView and schedules
 * MainActivityRunnable work; checkBanStatus falls through to checkAppVersion, which calls
 * setupOneSignal, which also runs setupWebView while webViewReady is still false. loadWebsite
 * picks the start URL from notification or deep-link extras stored on the activity's intent, keeps
 * it inside the base origin and appends tracking parameters. Login cookies are saved at destroy
 * and restored during WebView setup within a 30-day window, and update APKs are downloaded with
 * DownloadManager and opened through a FileProvider.
 */
package com.pelmezo.ludokhela;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.onesignal.OneSignal;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AndroidJsInterface;
import unnamed.AppWebChromeClient;
import unnamed.AppWebViewClient;
import unnamed.BackPressHandler;
import unnamed.ConfigTimeoutRunnable;
import unnamed.DialogActionListener;
import unnamed.DismissDialogListener;
import unnamed.EditorValueCallback;
import unnamed.MainActivityRunnable;
import unnamed.NetworkStateCallback;
import unnamed.NotificationClickHandler;
import unnamed.OneSignalJsInterface;
import unnamed.PushSubscriptionObserver;
import unnamed.RemoteConfigCallback;
import unnamed.SubscriptionIdPoller;
import unnamed.SystemInsetsListener;
import unnamed.UrlDialogActionListener;
import unnamed.UserChangeObserver;
import unnamed.WebViewRunnable;
import unnamed.BaseActivity;
import unnamed.PerformanceMonitor;
import unnamed.SdkHelper;
import unnamed.ThemeManager;
import unnamed.WebViewWarmup;
import unnamed.FileChooserResultCallback;
import unnamed.SessionTimer;
import unnamed.DownloadCompleteReceiver;
import unnamed.RetryClickListener;
import unnamed.BaseUrlCheckCallback;
import unnamed.BanCheckCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;

// ============================================================================
// MAIN ACTIVITY
// ============================================================================
//
// PURPOSE: Main application activity that serves as the primary entry point
// and manages the WebView container of the app.
//
// KEY RESPONSIBILITIES:
// - Configuration Management: Fetches and caches the remote config
// - WebView Lifecycle: Manages WebView creation, configuration, and cleanup
// - Authentication: Handles login session persistence and cookie restoring
// - OneSignal Integration: Push notification subscription management
// - Ban System: Checks user ban status and displays appropriate dialogs
// - Update System: Handles app updates with direct download or website options
// - File Handling: Manages file uploads, camera access, and storage permissions
// - Offline Support: Shows offline interface when network is unavailable
//
// ============================================================================

public class MainActivity extends BaseActivity {

    /**
     * The single WebView showing the site; ensureWebView may replace it with a new instance, so
     * code reads this field each time instead of keeping its own reference.
     */
    public WebView webView;
    /**
     * Made visible by showLoadingView only when show_loading_indicator is true in app_settings;
     * hidden by hideLoadingView and by showErrorView.
     */
    public ProgressBar loadingBar;
    public TextView errorText;
    /**
     * Shown and hidden together with errorText; both must be non-null for showErrorView or
     * hideErrorView to change either of them.
     */
    public Button retryButton;
    /**
     * Taken from base_url; the domain checks, the start URL, redirect URLs and tracking parameters
     * all derive from it, and a null or empty value makes loadWebsite show the error view instead
     * of loading.
     */
    public String baseUrl;
    public String helpUrl;
    /**
     * Empty string when the config has no bancheck_url, which makes checkBanStatus skip the
     * request and go straight to checkAppVersion.
     */
    public String banCheckUrl;
    /**
     * Raw query fragment read from the key initial_peramettar; appendTrackingParams adds it once,
     * on the first matching URL, while sendInitialParameter is still true.
     */
    public String initialParameter;
    /**
     * Read from back_button_redirect; applyDefaultConfig sets it to an empty object, and
     * applyBackgroundConfig keeps the old value when the new config lacks the key.
     */
    public JSONObject backButtonRedirect;
    /**
     * Host substrings that keep a link inside the WebView; isInAppUrl matches them
     * case-sensitively and matchesFallbackDomain case-insensitively. Rebuilt from scratch by every
     * applyConfig.
     */
    public ArrayList inAppUrlPatterns;
    /**
     * Filled from external_urls_contain on each applyConfig; it starts as a new empty list before
     * the base URL is validated.
     */
    public ArrayList externalUrlPatterns;
    /**
     * The app_settings object; isLoadingIndicatorEnabled reads show_loading_indicator from it and
     * getCachedConfig reads cache_config_minutes, both with defaults when it is null.
     */
    public JSONObject appSettings;
    /**
     * The app_update object; when null, checkAppVersion performs no version check and continues
     * directly with setupOneSignal.
     */
    public JSONObject appUpdateConfig;
    /**
     * Settings.Secure ANDROID_ID, sent as device_id to the ban check URL and on index.php URLs;
     * every use skips it when null or empty.
     */
    public String deviceId;

    /**
     * Push subscription ID sent as onesignal_id; filled by setupOneSignal, by the OneSignal
     * observers and poller, or lazily by the two URL builders, and reset to null when the config's
     * OneSignal app ID changes.
     */
    public String oneSignalId;
    /**
     * App ID from onesignal_app_id, kept so applyConfig can detect a change between two configs; a
     * missing key stores null.
     */
    public String oneSignalAppId;

    // Status tracking
    public boolean paused = false;
    /**
     * Starts true and is overwritten by isNetworkAvailable during registerNetworkCallback;
     * onNetworkRestored only acts on a change from false to true.
     */
    public boolean networkOnline = true;
    /**
     * Guards showOfflineGame so offline.html is loaded once per outage; onNetworkRestored clears
     * it before scheduling a reload.
     */
    public boolean offlineShown = false;
    /**
     * True once any config, remote, cached or default, has been applied; setupWebView and
     * loadWebsite refuse to run before it, and onResume uses it to decide on recovery and a fresh
     * fetch.
     */
    public boolean configLoaded = false;
    /**
     * While true, loadWebsite hides the loader and loads nothing, leaving the WebView on whatever
     * it showed.
     */
    public boolean banned = false;
    /**
     * Set at the end of setupWebView so a later setupOneSignal call does not configure and load
     * the WebView a second time.
     */
    public boolean webViewReady = false;
    /**
     * One-shot flag: appendTrackingParams clears it after adding initialParameter, so only the
     * first base-URL load of this activity carries that parameter.
     */
    public boolean sendInitialParameter = true;

    // Services
    public SdkHelper sdkHelper;

    // Download management
    public DownloadManager downloadManager;
    /**
     * ID returned by DownloadManager.enqueue for the current update download; downloadUpdate
     * removes the previous entry unless the stored value is -1.
     */
    public long downloadId;
    /**
     * Completion receiver for the update download; replaced on every downloadUpdate and
     * unregistered in onDestroy.
     */
    public DownloadCompleteReceiver downloadReceiver;

    // File upload
    public ValueCallback fileChooserCallback;
    /**
     * Registered in onCreate because registerForActivityResult must be called before the activity
     * is started; openFileChooser launches through it and FileChooserResultCallback receives the
     * outcome.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher;

    // Configuration caching
    public SharedPreferences configPrefs;

    // Login session management
    public SharedPreferences loginPrefs;

    // Network detection
    public ConnectivityManager connectivityManager;
    /**
     * Created and registered only on API 24 and above, so onDestroy unregisters it under the same
     * version check.
     */
    public NetworkStateCallback networkCallback;

    // Session tracker
    public PerformanceMonitor sessionTracker;

    // OneSignal observers of this activity, removed again at destroy
    public UserChangeObserver userChangeObserver;
    /**
     * The three OneSignal listeners are kept so onDestroy removes exactly the instances that were
     * added; setupOneSignal assigns all three together, so a non-null userChangeObserver means all
     * are registered.
     */
    public PushSubscriptionObserver pushSubscriptionObserver;
    public NotificationClickHandler notificationClickHandler;

    // Permissions
    public final String[] MEDIA_PERMISSIONS = {
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.POST_NOTIFICATIONS
    };

    public final String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.BLUETOOTH
    };

    public static final int DEFAULT_CODE = 0;

    // ============================================================================
    // APP LIFECYCLE METHODS - Core Android Activity Overrides
    // ============================================================================
    // The start point of the app(Main Activity)
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Call parent onCreate method. Its mandatory of any on Create Function
        super.onCreate(savedInstanceState);
        // Essential for the onCreate function to work
        try {
            // Initialize both SharedPreferences System for config caching
            configPrefs = getSharedPreferences("app_config_cache", MODE_PRIVATE);
            // Both preference files are opened before checkVersionChange, which may clear
            // loginPrefs, and before any cached config is read.
            loginPrefs = getSharedPreferences("user_login_cache", MODE_PRIVATE);
            // Check if app was updated and clear cache if needed
            checkVersionChange();
            // Status bar visibility - Enhanced for camera compatibility
            ensureStatusBarVisible();
            // Inflate layout - Set the 'setContentView' function
            setContentView(R.layout.activity_main);
            // Register network callback for Network detection
            registerNetworkCallback();
            // File chooser launcher
            fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this));
            // Back button handling
            getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this));
            // Initialize AppSdk Helper
            sdkHelper = SdkHelper.getInstance(this);
            // WebViewWarmup runs on its own thread and is not waited for, so it overlaps the
            // remaining setup.
            new Thread(new WebViewWarmup()).start();

            // Initialize the session tracker singleton
            if (PerformanceMonitor.instance == null) {
                // The tracker is a process-wide singleton: appStartTime is set only when the first
                // MainActivity is created and survives recreation of the activity.
                PerformanceMonitor tracker = new PerformanceMonitor();
                tracker.appStartTime = System.currentTimeMillis();
                PerformanceMonitor.instance = tracker;
            }
            this.sessionTracker = PerformanceMonitor.instance;
            // Start the first 30-second timer.
            Handler trackerHandler = new Handler(Looper.getMainLooper());
            // SessionTimer receives the tracker and the same main-thread handler; its first run
            // happens 30000 ms, thirty seconds, after onCreate.
            trackerHandler.postDelayed(new SessionTimer(sessionTracker, trackerHandler), 30000L);

            // Apply saved theme from preferences
            ThemeManager.applyThemeMode(ThemeManager.getInstance(this).prefs.getString("theme_mode", "auto"));

            // White background behind web content
            webView = findViewById(R.id.webview);
            // White is used for the normal start; ensureWebView gives a recreated WebView the dark
            // #1a1a1a background instead.
            if (webView != null) {
                webView.setBackgroundColor(Color.WHITE);
            }

            // Setup system window insets for camera compatibility
            try {
                View mainLayout = findViewById(R.id.main_layout);
                if (mainLayout != null) {
                    // The listener is installed on the root layout; any failure is logged and
                    // startup continues without it.
                    mainLayout.setOnApplyWindowInsetsListener(new SystemInsetsListener(this));
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Error setting up system window insets", e);
            }

            loadingBar = findViewById(R.id.loading_progress);

            errorText = findViewById(R.id.error_message);

            retryButton = findViewById(R.id.retry_button);

            // Verify critical views are found
            if (webView == null || loadingBar == null || errorText == null || retryButton == null) {
                // Any of the four views missing from the layout ends startup here: a toast is
                // shown and the activity finishes.
                Log.e("MainActivity", "Critical error: One or more views not found in layout");
                Toast.makeText(this, "App initialization failed", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            retryButton.setOnClickListener(new RetryClickListener(this));

            // Device ID used for ban checks and tracking parameters
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Handle any intent extras first
            handleIntentExtras(getIntent());

            // Check if we were opened by background update
            boolean backgroundConfigUpdate = getIntent().getBooleanExtra("background_config_update", false);

            // The background_config_update extra makes startup prefer the cache;
            // handleIntentExtras has already run above so notification and deep-link extras are on
            // the intent before any load.
            if (backgroundConfigUpdate) {
                // Background update succeeded - use cached config
                String cachedConfig = getCachedConfig();

                // getCachedConfig returns null when the cache is from another app version or older
                // than cache_config_minutes; then a normal fetch runs. With a hit, the config is
                // applied as an initial load and MainActivityRunnable code 1 starts on a worker
                // thread.
                if (cachedConfig != null) {
                    applyConfig(cachedConfig, true);
                    new Thread(new MainActivityRunnable(this, 1)).start();
                } else {
                    // Cache missing, fetch fresh
                    fetchRemoteConfig(false);
                }
            } else {
                // Normal startup - fetch fresh config
                fetchRemoteConfig(false);
            }

        } catch (Exception e) {
            // Exceptions thrown anywhere in setup, including the RuntimeException applyConfig
            // throws for a missing base_url, end here: logged, a toast shown and the activity
            // finished.
            Log.e("MainActivity", "Critical error in MainActivity onCreate", e);

            // Show error to user but don't crash the app
            Toast.makeText(this, "App initialization failed", Toast.LENGTH_LONG).show();

            finish();
        }
    }

    // This is used to get pushes. Helps in deep linking
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so handleIntentExtras copies the new deep-link and notification
        // data onto the intent the activity was started with; they take effect the next time
        // loadWebsite reads them.
        handleIntentExtras(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (webView != null) {
            try {
                // Pauses the WebView's own processing together with the activity; errors from a
                // destroyed view are only logged.
                webView.onPause();
            } catch (Exception e) {
                Log.e("MainActivity", "Error pausing WebView", e);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Resume WebView first
        if (webView != null) {
            try {
                // The WebView is resumed before the status bar and session work so page timers run
                // again as early as possible.
                webView.onResume();
            } catch (Exception e) {
                Log.e("MainActivity", "Error resuming WebView", e);
            }
        }

        // Ensure status bar remains visible
        ensureStatusBarVisible();

        // Refresh login timestamp on resume if session is active
        if (isLoginValid()) {
            // With a valid session, every resume moves login_timestamp to now, so the 30-day
            // window counts from the last resume rather than from the login.
            SharedPreferences.Editor editor = loginPrefs.edit();
            editor.putLong("login_timestamp", System.currentTimeMillis());
            editor.apply();
        }

        // Recovery mechanism for blank screen issues
        if (configLoaded && webView != null) {
            // Recovery 1 treats a null, empty or about:blank URL as a blank screen and posts
            // MainActivityRunnable code 13 after 1000 ms.
            String currentUrl = webView.getUrl();

            // Recovery #1: Blank screen (about:blank or null)
            if (currentUrl == null || currentUrl.equals("about:blank") || currentUrl.isEmpty()) {
                Log.w("MainActivity", "\ud83d\udd27 Recovery: WebView shows blank screen - force refreshing");
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityRunnable(this, 13), 1000L);
            }
        }

        // Recovery #2: WebView not properly initialized (null URL when it should have content)
        if (configLoaded && webView != null) {
            String url = webView.getUrl();
            // A null URL satisfies both checks, so in that case code 13 is posted after 1000 ms
            // and code 14 after 2000 ms.
            if (url == null) {
                Log.w("MainActivity",
                        "\ud83d\udd27 Recovery: WebView not loaded but config is ready - forcing WebView setup");
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityRunnable(this, 14), 2000L);
            }
        }

        // Re-fetch config on resume to get latest settings
        if (configLoaded) {
            // Passing true skips the cache lookup and always sends a request; during startup
            // configLoaded is still false, so only later resumes trigger this.
            fetchRemoteConfig(true);
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();

    }

    @Override
    public final void onDestroy() {
        // Save login session on app destruction, while the WebView still answers
        if (isLoginValid()) {
            // Runs before the WebView is destroyed below, because saveLoginSession needs
            // webView.getUrl and evaluateJavascript.
            saveLoginSession();
        }

        // Clean up WebView
        if (webView != null) {
            try {
                // Clearing, pausing and detaching child views happen before destroy(); the WebView
                // is not used after destroy().
                webView.clearHistory();
                webView.clearCache(true);
                webView.onPause();
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                Log.e("MainActivity", "Error cleaning up WebView", e);
            }
        }

        super.onDestroy();

        // Release the OneSignal observers, which would otherwise keep this activity alive
        if (userChangeObserver != null) {
            // Removal happens only when setupOneSignal registered the listeners, which it does
            // only after OneSignal is initialised, so getUser is not called on an uninitialised
            // SDK here.
            OneSignal.getUser().removeObserver(userChangeObserver);
            OneSignal.getUser().getPushSubscription().removeObserver(pushSubscriptionObserver);
            OneSignal.getNotifications().removeClickListener(notificationClickHandler);
        }

        // Unregister download receiver
        if (downloadReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is no longer registered; that case
                // is logged and cleanup continues.
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                Log.e("MainActivity", "Error unregistering download receiver", e);
            }
        }
        // Unregister network callback
        if (networkCallback != null && connectivityManager != null) {
            try {
                // Same API 24 check as at registration, where the callback was created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Error unregistering network callback", e);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100 is handled; one granted entry is enough, e.g. results [DENIED,
        // GRANTED] set the flag to true.
        if (requestCode == 100) {
            // Any granted permission lets the file chooser retry
            boolean cameraPermissionGranted = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionGranted = true;
                }
            }

            // If file chooser was waiting, try again with new permissions
            if (fileChooserCallback != null && cameraPermissionGranted && hasMediaPermission()) {
                // The chooser reopens only when a WebView upload is still waiting in
                // fileChooserCallback and hasMediaPermission passes for the running API level.
                openFileChooser();
            }

        }
    }

    // ============================================================================
    // END OF APP LIFECYCLE METHODS
    // ============================================================================

    // ============================================================================
    // INTERNAL HELPER METHODS - Utility Functions
    // ============================================================================

    /**
     * Clears caches when the installed app version differs from the last recorded one
     */
    public final void checkVersionChange() {
        try {
            // getAppVersion joins versionName and versionCode, e.g. 2.1_21, so a bump of either
            // counts as a change; on first install the stored value is empty, so the caches are
            // cleared once.
            String currentVersion = getAppVersion();
            SharedPreferences statePrefs = getSharedPreferences("app_state", MODE_PRIVATE);
            if (!currentVersion.equals(statePrefs.getString("last_version", ""))) {
                // Clearing the login cache drops the saved cookies and session flag, so after
                // every version change the user starts signed out in the app's own store.
                clearAllCache();
                if (loginPrefs != null) {
                    loginPrefs.edit().clear().apply();
                }
                // The new version is recorded only after the clearing, so an exception before this
                // line repeats the clear on the next launch.
                statePrefs.edit().putString("last_version", currentVersion).apply();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error handling app update", e);
            Log.w("MainActivity", "Clearing cache as safety measure due to error");
            // On any error the caches are cleared anyway, but last_version stays unchanged.
            clearAllCache();
        }
    }

    /**
     * HELPER METHODS FOR WEBVIEW
     * Validates the WebView and recreates it when it is missing or destroyed
     */
    public final boolean ensureWebView() {
        try {
            // Comprehensive WebView null/destroyed checks and fixes
            if (webView == null) {
                Log.e("MainActivity", "WebView is null - attempting to reinitialize");
                // Looks the WebView up again in the layout; if found, it gets the dark background
                // instead of the white one from onCreate.
                webView = findViewById(R.id.webview);
                if (webView == null) {
                    Log.e("MainActivity", "Failed to reinitialize WebView - view not found");
                    return false;
                }
                // Reapply dark background color
                webView.setBackgroundColor(Color.parseColor("#1a1a1a"));
            }

            // Check if WebView has been destroyed
            try {
                // getSettings is used as a probe: any exception from it is taken to mean the view
                // was destroyed, which triggers recreation below.
                webView.getSettings();
            } catch (Exception e) {
                Log.w("MainActivity", "WebView is in destroyed state - recreating");
                // The old view is detached before a new one is created with the same id, so
                // findViewById(R.id.webview) returns the replacement afterwards.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView = new WebView(this);
                webView.setId(R.id.webview);
                webView.setBackgroundColor(Color.parseColor("#1a1a1a"));

                RelativeLayout mainLayout = findViewById(R.id.main_layout);
                if (mainLayout == null) {
                    Log.e("MainActivity", "Main layout not found - cannot recreate WebView");
                    return false;
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Index 0 makes the new WebView the first child, drawn first, so the loading bar
                // and error views stay on top of it; MATCH_PARENT fills the layout.
                mainLayout.addView(webView, 0, params);
            }
            // True means webView is non-null and answered getSettings, or was just rebuilt;
            // callers skip setup or loading on false.
            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error validating/fixing WebView", e);
            return false;
        }
    }

    /**
     * Whether a URL should be kept inside the WebView
     */
    public static boolean isInAppUrl(MainActivity activity, String url) {
        // Null or empty URLs are never in-app.
        if (url == null || url.isEmpty())
            return false;

        String lowerUrl = url.toLowerCase();

        // Script, data and blob URLs and bundled assets always count as in-app, so the
        // offline.html page and inline content stay in the WebView.
        if (lowerUrl.startsWith("javascript:") ||
                lowerUrl.startsWith("data:") ||
                lowerUrl.startsWith("blob:") ||
                lowerUrl.startsWith("file:///android_asset/")) {
            return true;
        }

        // The base-domain check runs only when baseUrl is set; without it the decision rests on
        // the patterns below.
        if (activity.baseUrl != null && !activity.baseUrl.isEmpty() && activity.isBaseDomainUrl(url)) {
            return true;
        }

        // Patterns are matched against the host only, so a foreign link that carries one in its
        // path or query still opens outside
        String host = Uri.parse(url).getHost();
        // Each pattern is a plain substring of the host, case-sensitive: pattern cdn matches host
        // cdn.host.net and also mycdnsite.org, while a pattern appearing only in the path or query
        // never matches.
        if (host != null && activity.inAppUrlPatterns != null && !activity.inAppUrlPatterns.isEmpty()) {
            for (Object pattern : activity.inAppUrlPatterns) {
                if (host.contains((String) pattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a URL belongs to the domain of the configured base URL
     */
    public final boolean isBaseDomainUrl(String url) {
        // Null URLs are rejected before any parsing.
        if (url == null) {
            return false;
        }
        // Without a base URL the answer comes from matchesFallbackDomain, using the in-app
        // patterns and the cached config.
        if (baseUrl == null) {
            Log.w("MainActivity", "\u26a0\ufe0f isBaseDomainUrl: baseUrl is null - using fallback domain detection");
            return matchesFallbackDomain(url);
        }
        try {
            Uri uri = Uri.parse(url);
            Uri baseUri = Uri.parse(baseUrl);
            String host = uri.getHost();
            String baseHost = baseUri.getHost();
            if (host != null && baseHost != null) {
                // An exact host match wins first; next, subdomains in either direction match, e.g.
                // with base host host.net both app.host.net and, for base app.host.net, host.net
                // count.
                if (host.equals(baseHost)) {
                    return true;
                }
                // Subdomains in either direction
                if (host.endsWith("." + baseHost) || baseHost.endsWith("." + host)) {
                    return true;
                }
                // Same host apart from a leading www.
                if (baseHost.contains(".") && host.contains(".")
                        && baseHost.substring(baseHost.lastIndexOf(".")).equals(host.substring(host.lastIndexOf(".")))
                        && baseHost.replaceAll("^www\\.", "").equals(host.replaceAll("^www\\.", ""))) {
                    return true;
                }
                return url.startsWith(baseUrl.substring(0, baseUrl.indexOf("/", 8)));
            }
            // No host on either side, e.g. a mailto: or relative URL, means no match.
            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking base domain for URL: " + url, e);
            try {
                // The same prefix comparison is retried after an exception; if it throws too,
                // matchesFallbackDomain decides.
                return url.startsWith(baseUrl.substring(0, baseUrl.indexOf("/", 8)));
            } catch (Exception e2) {
                Log.e("MainActivity", "Error in fallback domain check", e2);
                return matchesFallbackDomain(url);
            }
        }
    }

    /**
     * Domain check without a base URL: in-app patterns first, then the cached base URL's host
     */
    public final boolean matchesFallbackDomain(String url) {
        String cachedBaseUrl;
        try {
            String host = Uri.parse(url).getHost();
            // Unlike isInAppUrl, both host and pattern are lower-cased here, so pattern CDN
            // matches host cdn.host.net.
            if (host != null && inAppUrlPatterns != null && !inAppUrlPatterns.isEmpty()) {
                for (Object pattern : inAppUrlPatterns) {
                    if (host.toLowerCase().contains(((String) pattern).toLowerCase())) {
                        return true;
                    }
                }
            }
            // Reads base_url out of the cached config JSON, regardless of the cache's age or app
            // version.
            cachedBaseUrl = getCachedBaseUrl();
        } catch (Exception e) {
            Log.e("MainActivity", "Error in fallback domain detection", e);
            return false;
        }
        if (cachedBaseUrl != null) {
            try {
                String cachedHost = Uri.parse(cachedBaseUrl).getHost();
                String host = Uri.parse(url).getHost();
                // Here only an exact host match counts; subdomains of the cached host are not
                // accepted.
                if (cachedHost != null && host != null && host.equals(cachedHost)) {
                    return true;
                }
            } catch (Exception e) {
                // Unparseable URL counts as no match
            }
        }
        return false;
    }

    /**
     * Reads intent extras, deep links and OneSignal custom data
     */
    public final void handleIntentExtras(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }

        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                Object value;
                try {
                    // Each extra is read inside its own try block, so a value that fails to load
                    // is logged for that key and the loop continues.
                    value = extras.get(key);
                    if (value instanceof String) {
                        value = extras.getString(key);
                    } else if (value instanceof android.os.Bundle) {
                        value = extras.getBundle(key);
                    } else if (value instanceof Boolean) {
                        value = extras.getBoolean(key);
                    } else if (value instanceof Integer) {
                        value = extras.getInt(key);
                    } else if (value instanceof Long) {
                        value = extras.getLong(key);
                    }
                } catch (Exception e) {
                    Log.w("MainActivity", "Error getting value for key: " + key, e);
                    value = null;
                }
            }
        }

        String action = intent.getAction();
        Uri data = intent.getData();

        // Only ACTION_VIEW intents with data produce a deep link; path and query are stored on the
        // activity's own intent, where loadWebsite reads and removes them.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String deepLinkPath = data.getPath();
            String deepLinkQuery = data.getQuery();

            // A query without a path is dropped.
            if (deepLinkPath != null) {
                getIntent().putExtra("deep_link_path", deepLinkPath);
                if (deepLinkQuery != null) {
                    getIntent().putExtra("deep_link_query", deepLinkQuery);
                }
            }
        }

        // The custom extra is a JSON string whose a object may hold actionId and page; e.g.
        // {"a":{"page":"wallet.php"}} stores notification_page wallet.php, which loadWebsite puts
        // in place of index.php in the base URL.
        if (intent.hasExtra("custom")) {
            try {
                String customJson = intent.getStringExtra("custom");

                if (customJson != null) {
                    JSONObject customData = new JSONObject(customJson);

                    if (customData.has("a")) {
                        JSONObject additionalData = customData.getJSONObject("a");
                        if (additionalData.has("actionId")) {
                            String actionId = additionalData.getString("actionId");

                            // Store action for later handling if needed
                            getIntent().putExtra("onesignal_action", actionId);
                        }
                    }

                    // Look for page parameter in additional data
                    if (customData.has("a") && customData.getJSONObject("a").has("page")) {
                        String page = customData.getJSONObject("a").getString("page");

                        getIntent().putExtra("notification_page", page);
                    }
                }
            } catch (JSONException e) {
                // Only JSONException is caught; extras already copied before the failure stay on
                // the intent.
                Log.e("MainActivity", "Error parsing OneSignal custom data", e);
            }
        }
    }

    // ============================================================================
    // NETWORK & CONNECTIVITY management Methods
    // ============================================================================

    /**
     * Network management methods for connectivity detection and callback handling
     */
    public final void registerNetworkCallback() {
        // Kept in a field because isNetworkAvailable and onDestroy use the same manager.
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Created and registered only on API 24 and above; below that, the initial check in
            // this method is the only network detection shown here.
            networkCallback = new NetworkStateCallback(this);

            // The request asks for NET_CAPABILITY_INTERNET, so the callback is told about networks
            // with that capability.
            NetworkRequest.Builder builder = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }

        // Check initial network status
        networkOnline = isNetworkAvailable();

        if (!networkOnline) {
            // When offline at startup, MainActivityRunnable code 4 is posted to the main thread
            // after 1000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new MainActivityRunnable(this, 4), 1000L);
        }
    }

    /**
     * API 23 and above checks the active network's capabilities for INTERNET; older versions use
     * NetworkInfo.isConnected. No manager or no active network means offline.
     */
    public final boolean isNetworkAvailable() {
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }

                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return true;
                }
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static so callbacks holding the activity can call it; only a change from offline to online
     * does anything, so repeated calls while online are ignored.
     */
    public static void onNetworkRestored(MainActivity activity) {
        if (!activity.networkOnline) {
            activity.networkOnline = true;

            // If offline interface was shown, reload the page
            if (activity.offlineShown && activity.webView != null) {
                // Reset offline flag and reload after a small delay
                activity.offlineShown = false;
                // A reload is scheduled only when showOfflineGame had replaced the page;
                // offlineShown is cleared first so a later outage can show the offline page again.
                // MainActivityRunnable code 11 runs after 1000 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityRunnable(activity, 11), 1000L);
            }
        }
    }

    // ============================================================================
    // OFFLINE SUPPORT Methods - Basic offline functionality
    // ============================================================================

    /**
     * Offline support - shows offline game interface when network is unavailable
     */
    public final void showOfflineGame() {
        if (webView != null && !offlineShown) {
            offlineShown = true;
            hideLoadingView();

            // Show toast notification
            Toast.makeText(this, "No internet connection - Loading offline game", Toast.LENGTH_LONG).show();

            // Load offline interface from assets
            webView.loadUrl("file:///android_asset/offline.html");
        }
    }

    // ============================================================================
    // BAN SYSTEM Methods
    // ============================================================================

    public final void checkBanStatus() {
        // Every early exit continues startup with checkAppVersion: no ban URL, no device ID, or an
        // error while building the request.
        if (banCheckUrl == null || banCheckUrl.isEmpty()) {

            checkAppVersion();
            return;
        }

        if (deviceId == null || deviceId.isEmpty()) {
            Log.w("MainActivity", "Device ID not available, skipping ban check");
            checkAppVersion();
            return;
        }

        try {
            // Add device ID as parameter to ban check URL
            String separator = banCheckUrl.contains("?") ? "&" : "?";
            // The separator depends on an existing query, e.g. .../ban.php becomes
            // .../ban.php?device_id=ID and .../ban.php?v=2 becomes .../ban.php?v=2&device_id=ID.
            String fullBanCheckUrl = banCheckUrl + separator + "device_id=" + deviceId;

            // Create HTTP client
            OkHttpClient client = createHttpClient();

            // Build request
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(fullBanCheckUrl);

            // The call is enqueued on OkHttp's threads and BanCheckCallback handles the response,
            // so this method returns before the ban state is known.
            Request request = requestBuilder.build();

            // Execute the request
            client.newCall(request).enqueue(new BanCheckCallback(this));

        } catch (Exception e) {
            Log.e("MainActivity", "Error setting up ban check request", e);
            checkAppVersion();
        }
    }

    /**
     * Hides loader and error views so only the dialog shows; it cannot be cancelled by back press
     * or an outside touch, leaving the two DialogActionListener buttons, codes 0 and 1, as the
     * only ways out.
     */
    public final void showBanDialog(String message) {
        // Hide loading interface
        hideLoadingView();

        // Hide any error interface
        hideErrorView();

        // Create and show ban dialog
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Account Suspended")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Get Help", new DialogActionListener(this, 0))
                .setNegativeButton("Exit App", new DialogActionListener(this, 1))
                .create();

        // Prevent dialog from being dismissed by tapping outside
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Log.w("MainActivity", "Ban dialog displayed, blocking access to index page");
    }

    // ============================================================================
    // APP UPDATE SYSTEM Methods - Update checking and download management
    // ============================================================================

    public final void checkAppVersion() {
        // No app_update section means no version check; startup continues with setupOneSignal.
        if (appUpdateConfig == null) {
            setupOneSignal();
            return;
        }

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String currentVersionName = packageInfo.versionName;
            // versionCode is the int value; on API 28 and above getLongVersionCode replaces it and
            // also carries the major part.
            long currentVersionCode = packageInfo.versionCode;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                currentVersionCode = packageInfo.getLongVersionCode();
            }

            boolean forceUpdate = appUpdateConfig.optBoolean("force_update", false);

            String minRequiredVersion = appUpdateConfig.optString("min_required_version", "1.0");
            // Defaults of 1 mean a missing code never triggers a dialog for builds with
            // versionCode 1 or higher.
            long minRequiredVersionCode = appUpdateConfig.optLong("min_required_version_code", 1);

            String latestVersion = appUpdateConfig.optString("latest_version", "1.0");
            long latestVersionCode = appUpdateConfig.optLong("latest_version_code", 1);

            // Only version codes are compared. With current 20, minimum 22 and latest 25, the
            // forced dialog shows and setupOneSignal is not called from this branch; with current
            // 23 the dialog follows force_update and startup continues behind it.
            if (currentVersionCode < minRequiredVersionCode) {
                showUpdateDialog(true);
            } else if (currentVersionCode < latestVersionCode) {
                showUpdateDialog(forceUpdate);

                setupOneSignal();
            } else {
                setupOneSignal();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is logged and treated as up to date.
            Log.e("MainActivity", "Error checking app version", e);
            setupOneSignal();
        }
    }

    /**
     * Registers OneSignal observers and listeners, then sets up the WebView if not done yet
     */
    public final void setupOneSignal() {
        try {
            // Takes the subscription ID right away when the SDK already has one; any exception,
            // such as before initialisation, is ignored and the observers or poller supply it
            // later.
            String subscriptionId = OneSignal.getUser().getPushSubscription().getId();
            if (subscriptionId != null && !subscriptionId.isEmpty()) {
                oneSignalId = subscriptionId;
            }
        } catch (Exception e) {
            // Subscription ID is picked up later by the observers
        }
        // OneSignal.getUser() throws until OneSignal is initialised (no app id in the config)
        if (MyApplication.isOneSignalInitialized() && userChangeObserver == null) {
            // The userChangeObserver null test makes repeated calls register the three listeners
            // only once.
            OneSignal.getUser().addObserver(userChangeObserver = new UserChangeObserver(this));
            OneSignal.getUser().getPushSubscription().addObserver(pushSubscriptionObserver = new PushSubscriptionObserver(this));
            OneSignal.getNotifications().addClickListener(notificationClickHandler = new NotificationClickHandler(this));
        }
        Handler handler = new Handler(Looper.getMainLooper());
        long startTime = System.currentTimeMillis();
        // A SubscriptionIdPoller is posted on every call, carrying this call's start time and
        // first running after SubscriptionIdPoller.POLL_INTERVAL_MS.
        handler.postDelayed(new SubscriptionIdPoller(this, startTime, handler), SubscriptionIdPoller.POLL_INTERVAL_MS);
        if (!webViewReady) {
            setupWebView();
        }
    }

    /**
     * Forced dialogs cannot be cancelled and use update_message; optional ones use
     * optional_update_message and get an update_later button that only dismisses.
     */
    public final void showUpdateDialog(boolean isForced) {
        String title = isForced ?
                getString(R.string.update_required_title) :
                getString(R.string.update_available_title);

        String message = isForced ?
                appUpdateConfig.optString("update_message", "A new version is required to continue using the app.") :
                appUpdateConfig.optString("optional_update_message", "A new version is available with improvements and bug fixes.");

        String directDownloadUrl = appUpdateConfig.optString("download_url", "");
        String playStoreUrl = appUpdateConfig.optString("update_url", "");
        String websiteDownloadUrl = appUpdateConfig.optString("website_url", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!isForced);

        // Check if we have a valid direct download URL
        boolean hasValidDirectUrl = directDownloadUrl != null &&
                !directDownloadUrl.isEmpty() &&
                !directDownloadUrl.equals("example.com/ghjfesk.apk");

        // A non-empty download_url other than the one excluded literal gets the main button,
        // UrlDialogActionListener code 0, plus a website button, code 1, when website_url is set;
        // otherwise update_url gets code 2, or DialogActionListener code 2 when that is empty too.
        if (hasValidDirectUrl) {
            // Direct APK download button
            builder.setPositiveButton(getString(R.string.download_direct), new UrlDialogActionListener(this, directDownloadUrl, 0));

            // Website download button (only if website URL is available)
            if (websiteDownloadUrl != null && !websiteDownloadUrl.isEmpty()) {
                builder.setNeutralButton(getString(R.string.download_from_website), new UrlDialogActionListener(this, websiteDownloadUrl, 1));
            }
        } else {
            // Fallback to Play Store
            if (playStoreUrl != null && !playStoreUrl.isEmpty()) {
                builder.setPositiveButton(getString(R.string.update_now), new UrlDialogActionListener(this, playStoreUrl, 2));
            } else {
                // Default fallback
                builder.setPositiveButton(getString(R.string.update_now), new DialogActionListener(this, 2));
            }
        }

        // Add cancel/exit button for optional updates only
        if (!isForced) {
            builder.setNegativeButton(getString(R.string.update_later), new DismissDialogListener());
        } else {
            // For forced updates, allow continuing in debug builds only
            if (getPackageName().endsWith(".debug")) {
                // Forced updates can be skipped only in builds whose package name ends in .debug,
                // through DialogActionListener code 3.
                builder.setNegativeButton("Continue Anyway (Debug)", new DialogActionListener(this, 3));
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void downloadUpdate(String downloadUrl) {
        try {
            // DownloadManager is looked up on every call; without it a toast is shown and nothing
            // is queued.
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            if (downloadManager == null) {
                Log.e("MainActivity", "DownloadManager is not available");
                // Use Toast for critical error messages
                Toast.makeText(this, "Download service not available", Toast.LENGTH_SHORT).show();
                return;
            }

            // The previous download entry is removed from DownloadManager before a new one is
            // queued, so only one update download is tracked.
            if (downloadId != -1) {
                downloadManager.remove(downloadId);
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle("LUDO KHELA Update");
            request.setDescription("Downloading the latest version...");

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // On API 29 and above the file goes to the app-specific Downloads directory, which
            // needs no storage permission; older versions write to the public Downloads directory.
            // installDownloadedApk looks in the same places.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "skplayerzone_update.apk");
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "skplayerzone_update.apk");
            }

            // Wi-Fi and mobile data are allowed, roaming is not, and neither charging nor an idle
            // device is required.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setRequiresCharging(false);
            request.setRequiresDeviceIdle(false);

            downloadId = downloadManager.enqueue(request);

            // An earlier receiver is unregistered before a new one is made, so only one completion
            // receiver is active; the exception for one that is no longer registered is ignored.
            if (downloadReceiver != null) {
                try {
                    unregisterReceiver(downloadReceiver);
                } catch (Exception e) {
                    // Receiver was not registered
                }
            }

            // Create new receiver
            final IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            downloadReceiver = new DownloadCompleteReceiver(this);

            // Registered only after enqueue succeeded; the toast confirms that the download
            // started, not that it finished.
            registerReceiver(downloadReceiver, intentFilter);

            // Show success message
            Toast.makeText(this, getString(R.string.downloading_update), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Log.e("MainActivity", "Error starting download", e);
            // Use Toast for critical error messages
            Toast.makeText(this, getString(R.string.update_failed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; when none exists startActivity throws and
     * the failure toast is shown instead.
     */
    public final void openDownloadWebsite(String websiteUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
            startActivity(intent);

            // Use short Toast for quick feedback
            Toast.makeText(this, "Opening download website...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("MainActivity", "Error opening website download URL", e);
            Toast.makeText(this, getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
        }
    }

    // ============================================================================
    // USER INTERFACE (UI) HELPERS
    // ============================================================================

    public final void hideErrorView() {
        try {
            // Both views must exist for either to change, keeping message and button in step.
            if (errorText != null && retryButton != null) {
                errorText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error hiding error interface", e);
        }
    }

    public final void hideLoadingView() {
        try {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error hiding loading interface", e);
        }
    }

    public final void showErrorView() {
        try {
            // The loader is hidden first so the error view never appears over a visible progress
            // bar.
            hideLoadingView();

            if (errorText != null && retryButton != null) {
                errorText.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error showing error interface", e);
        }
    }

    public final void showLoadingView() {
        // The loader appears only when show_loading_indicator is true, so before any config is
        // applied this does nothing.
        try {
            // Check if loading indicator is enabled via config
            if (!isLoadingIndicatorEnabled()) {

                return;
            }

            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error showing loading interface", e);
        }
    }

    public final boolean isLoadingIndicatorEnabled() {
        try {
            // False both when the key is missing and when appSettings is still null.
            if (appSettings != null) {
                // Default to false if not set in config
                return appSettings.optBoolean("show_loading_indicator", false);
            }
            // If app settings not loaded yet, don't show loading indicator
            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "\u274c Error checking loading indicator setting", e);
            // On error, don't show loading indicator to prevent unwanted UI
            return false;
        }
    }

    // ============================================================================
    // WEBVIEW CONFIGURATION - CORE FUNCTIONALITY
    // ============================================================================

    public final void setupWebView() {
        // Ensure WebView is still valid before setup
        if (!ensureWebView()) {
            Log.e("MainActivity", "Cannot setup WebView - validation failed");
            return;
        }
        // Both checks must pass; a call before config is applied just returns, and applyConfig
        // calls this method again once a config is in place.
        if (!configLoaded) {
            Log.w("MainActivity", "Cannot setup WebView - config not loaded yet, will retry once config is ready");
            return;
        }
        WebSettings webSettings = webView.getSettings();
        // Within 24 hours of install or update, LOAD_DEFAULT lets normal cache rules fetch fresh
        // resources; afterwards LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired
        // one, before going to the network.
        if (isRecentlyInstalledOrUpdated()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        // JavaScript must be on for saveLoginSession's evaluateJavascript and for the two
        // JavaScript interfaces added at the end of this method.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        // File and content URLs may load, but scripts in file: pages may not reach other files or
        // other origins, and HTTPS pages never load HTTP subresources.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Media may start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setGeolocationEnabled(true);
        // With multiple windows off, window.open and target=_blank links load in this same
        // WebView.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A fixed text zoom of 100 keeps page text from following the system font size setting.
        webSettings.setTextZoom(100);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        String userAgent = webSettings.getUserAgentString();
        // Servers see the WebView's default agent string followed by the app's own token.
        userAgent += " skplayerzoneApp/1.0 FastLoad";
        webSettings.setUserAgentString(userAgent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Remote debugging of WebView content is turned off on API 28 and above.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView instance, which is why webView is
        // passed here.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Apply saved session cookies for login persistence
        try {
            long timestamp = loginPrefs.getLong("login_timestamp", 0);
            long currentTime = System.currentTimeMillis();
            // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds the int range, so the
            // literals are long. Cookies saved less than 30 days ago are restored; older data is
            // cleared, and a zero timestamp means nothing was saved.
            long thirtyDaysInMillis = 30L * 24L * 60L * 60L * 1000L;

            if (timestamp > 0 && (currentTime - timestamp) < thirtyDaysInMillis) {
                String savedCookies = loginPrefs.getString("user_cookies", "");
                String localStorageData = loginPrefs.getString("user_data", "");

                if (!savedCookies.isEmpty()) {
                    // On first setup getUrl is still null, so restoreCookies sets the cookies only
                    // for the base URL; it runs before loadWebsite so the first request already
                    // carries them.
                    restoreCookies(savedCookies);
                }
            } else if (timestamp > 0) {

                // Clear expired login data
                try {
                    SharedPreferences.Editor editor = loginPrefs.edit();
                    editor.clear();
                    editor.apply();

                } catch (Exception e) {
                    Log.e("MainActivity", "Error clearing login cache", e);
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error restoring login session", e);
        }

        // PRELOADING OPTIMIZATIONS
        try {
            if (baseUrl != null && !baseUrl.isEmpty()) {
                // MainActivityRunnable code 7 starts on a new thread only when a base URL exists;
                // code 8 is posted to the main thread after 1000 ms either way, and failures here
                // do not stop setup.
                new Thread(new MainActivityRunnable(this, 7)).start();
            } else {
                Log.w("MainActivity", "Cannot preload DNS - no base URL available");
            }
            new Handler(Looper.getMainLooper()).postDelayed(new MainActivityRunnable(this, 8), 1000L);
        } catch (Exception e) {
            Log.e("MainActivity", "Error in preload initialization (not critical)", e);
        }
        // Clients and JavaScript interfaces are attached before the first load; pages reach the
        // interfaces as window.OneSignalInterface and window.Android.
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new AppWebChromeClient(this));
        webView.addJavascriptInterface(new OneSignalJsInterface(this), "OneSignalInterface");

        webView.addJavascriptInterface(new AndroidJsInterface(this), "Android");
        // webViewReady is set before loadWebsite so a setupOneSignal call during the load does not
        // run setup again.
        webViewReady = true;

        loadWebsite();
    }

    public final void checkBaseUrlReachable() {
        try {
            // A separate client with 2-second connect and read timeouts sends a HEAD request to
            // baseUrl; the result goes to BaseUrlCheckCallback, and any setup error is ignored.
            OkHttpClient.Builder fastClientBuilder = new OkHttpClient.Builder();
            fastClientBuilder.connectTimeout(2L, TimeUnit.SECONDS);
            fastClientBuilder.readTimeout(2L, TimeUnit.SECONDS);
            OkHttpClient fastClient = fastClientBuilder.build();

            if (baseUrl != null) {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(baseUrl);
                requestBuilder.method("HEAD", null);

                Request request = requestBuilder.build();

                fastClient.newCall(request).enqueue(new BaseUrlCheckCallback());
            }
        } catch (Exception e) {
            // HTTP optimization test failed silently
        }
    }

    public final void loadWebsite() {
        // Called before config is applied, this starts a normal fetch, cache allowed, and returns;
        // applyConfig's initial load then runs setupWebView, which calls loadWebsite again.
        try {
            // Check if config has been loaded
            if (!configLoaded) {
                Log.w("MainActivity", "Cannot load website - config not loaded yet");
                // Try to fetch remote config first
                showLoadingView();
                fetchRemoteConfig(false);
                return;
            }

            // Comprehensive WebView validation and recovery
            if (!ensureWebView()) {
                Log.e("MainActivity", "\u274c CRITICAL: WebView validation failed - cannot load website");
                showErrorView();
                return;
            }

            // A missing base URL, for example after applyDefaultConfig found no cached one, ends
            // here with the error view and a toast.
            if (baseUrl == null || baseUrl.isEmpty()) {
                Log.e("MainActivity", "\u274c CRITICAL: Cannot load website - no base URL in config!");
                Log.e("MainActivity", "Config loaded: " + configLoaded + ", Base URL: " + baseUrl);
                hideLoadingView();
                showErrorView();

                // Show user-friendly message
                Toast.makeText(this, "App configuration missing base URL. Please contact support.", Toast.LENGTH_LONG).show();
                return;
            }
            // Check if device is banned before loading
            if (banned) {
                // The ban flag is consulted only at this point; the WebView keeps its current
                // page.
                Log.w("MainActivity", "Device is banned, blocking access to website");
                hideLoadingView();
                return;
            }
            String urlToLoad = baseUrl;
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("notification_page")) {
                String page = intent.getStringExtra("notification_page");
                urlToLoad = baseUrl.replace("index.php", page);
                intent.removeExtra("notification_page");
            }
            if (intent != null && intent.hasExtra("deep_link_path")) {
                String deepLinkPath = intent.getStringExtra("deep_link_path");
                String deepLinkQuery = intent.getStringExtra("deep_link_query");
                String fullUrl = baseUrl.replace("index.php", "") + deepLinkPath.substring(1);
                if (deepLinkQuery != null) {
                    fullUrl += "?" + deepLinkQuery;
                }
                urlToLoad = fullUrl;
                intent.removeExtra("deep_link_path");
                intent.removeExtra("deep_link_query");
            }
            // Any chosen URL that does not start with the base URL's scheme and authority is
            // replaced by baseUrl itself.
            if (!isWithinBaseOrigin(urlToLoad)) {
                Log.w("MainActivity", "Requested page is outside the base URL origin, loading base URL instead");
                urlToLoad = baseUrl;
            }
            // Parameters are added after the origin check, to whichever URL was chosen.
            urlToLoad = appendTrackingParams(urlToLoad);

            if (webView != null) {
                showLoadingView();
                // History is cleared so back navigation cannot return to pages from an earlier
                // load; clearCache(false) clears the in-memory cache and keeps disk files.
                webView.clearHistory();
                webView.clearCache(false);
                webView.loadUrl(urlToLoad);
            } else {
                Log.e("MainActivity", "WebView is null - cannot load website!");
                showErrorView();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error loading website", e);
            hideLoadingView();
            showErrorView();
        }
    }

    /**
     * Whether a URL starts with the scheme and authority of the base URL, followed by a path, query or fragment
     */
    private boolean isWithinBaseOrigin(String url) {
        // Null on either side fails, as does a base URL without scheme or authority.
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri baseUri = Uri.parse(baseUrl);
        String scheme = baseUri.getScheme();
        // The encoded authority keeps any userinfo and port as written, so a port in baseUrl must
        // appear identically in the URL.
        String authority = baseUri.getEncodedAuthority();
        if (scheme == null || authority == null) {
            return false;
        }
        String origin = scheme + "://" + authority;
        if (!url.regionMatches(true, 0, origin, 0, origin.length())) {
            return false;
        }
        if (url.length() == origin.length()) {
            return true;
        }
        char next = url.charAt(origin.length());
        return next == '/' || next == '?' || next == '#';
    }

    // CONFIG MANAGEMENT - CONFIGURATION HANDLING

    public final void fetchRemoteConfig(boolean useCache) {
        try {
            // show_config_loading, when present in app_settings, overrides show_loading_indicator
            // for this fetch only.
            boolean shouldShowLoading = isLoadingIndicatorEnabled();

            if (appSettings != null && appSettings.has("show_config_loading")) {
                shouldShowLoading = appSettings.optBoolean("show_config_loading", false);
            }

            if (shouldShowLoading) {
                showLoadingView();
            }

            // With useCache false the cache is tried first and a fresh entry is applied as an
            // initial load with no request; with true the cache is skipped and the server is
            // always asked.
            if (!useCache) {
                // Check if we have cached config
                String cachedConfig = getCachedConfig();
                if (cachedConfig != null) {
                    applyConfig(cachedConfig, true);

                    return;
                }
            }

            // When caching is disabled or no cache available, fetch from server
            Handler timeoutHandler = new Handler(Looper.getMainLooper());
            // The same one-element array goes to both the timeout runnable and the response
            // callback, so a value set by one is seen by the other.
            boolean[] hasRespondedArray = {false}; // Use array to allow modification in callbacks

            // The timeout runs 3000 ms after this call on API 23 and above, 5000 ms below,
            // independent of the client's own timeouts; the callback also receives the handler and
            // this runnable.
            Runnable timeoutRunnable = new ConfigTimeoutRunnable(this, hasRespondedArray, useCache);

            // 3 second timeout, 5 seconds before Android 6.0
            timeoutHandler.postDelayed(timeoutRunnable, Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 5000 : 3000);

            OkHttpClient client = createHttpClient();

            // The config.url system property, when set, replaces the built-in address.
            Request.Builder requestBuilder = new Request.Builder();
            // The system property "config.url" points the fetch at another server
            requestBuilder.url(System.getProperty("config.url", "https://config.example/app/remote_config.json"));

            Request request = requestBuilder.build();

            client.newCall(request).enqueue(new RemoteConfigCallback(this, hasRespondedArray, timeoutHandler, timeoutRunnable, useCache));

        } catch (Exception e) {
            // If the request cannot be built, the default config is applied and marked loaded; for
            // a non-refresh fetch the ban check then continues startup.
            Log.e("MainActivity", "Error setting up remote config request", e);
            applyDefaultConfig();
            configLoaded = true;
            if (!useCache) {
                checkBanStatus();
            }
        }
    }

    /**
     * Below API 23, connect is 10 s and read and write 15 s; from API 23 all three are 3 s. The
     * checked exceptions in the signature make every caller wrap the call in try/catch.
     */
    public static OkHttpClient createHttpClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(15L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(15L, TimeUnit.SECONDS);
        } else {
            clientBuilder.connectTimeout(3L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(3L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(3L, TimeUnit.SECONDS);
        }
        // OkHttp retries certain connection failures on its own before the callback sees an error.
        clientBuilder.retryOnConnectionFailure(true);
        return clientBuilder.build();
    }

    /**
     * isInitialLoad true continues into WebView setup and delayed startup work; false, as used by
     * reloadWithConfig, only refreshes the fields.
     */
    public final void applyConfig(String configData, boolean isInitialLoad) {
        try {
            JSONObject config = new JSONObject(configData);

            // Extract base URL
            baseUrl = config.optString("base_url", null);

            // Extract other config values
            helpUrl = config.optString("help_url", null);
            banCheckUrl = config.optString("bancheck_url", "");
            // Read with the exact key initial_peramettar; a missing key yields an empty string,
            // which appendTrackingParams skips.
            initialParameter = config.optString("initial_peramettar", "");

            // Initialize external URL patterns
            externalUrlPatterns = new ArrayList();

            // Validate critical URLs
            if (baseUrl == null || baseUrl.isEmpty()) {
                // A missing base_url throws RuntimeException, which the JSONException catch below
                // does not handle, so it reaches the caller; helpUrl, banCheckUrl and
                // initialParameter are already overwritten by then.
                Log.e("MainActivity", "\u274c CRITICAL: No base_url found in config.json!");
                throw new RuntimeException("Missing base_url in config.json");
            }

            if (helpUrl == null || helpUrl.isEmpty()) {
                Log.w("MainActivity", "\u26a0\ufe0f Warning: No help_url found in config.json");
                helpUrl = "";
            }

            // optString with a null default returns null for a missing key. When a known app ID
            // differs from the new one, the stored subscription ID is cleared so the URL builders
            // ask the SDK again.
            String newOneSignalAppId = config.optString("onesignal_app_id", null);

            if (oneSignalAppId != null && !oneSignalAppId.equals(newOneSignalAppId)) {
                Log.w("MainActivity", "OneSignal App ID changed from " + oneSignalAppId + " to " + newOneSignalAppId);
                oneSignalId = null;

            }

            oneSignalAppId = newOneSignalAppId;

            if (isInitialLoad) {
                // Only an initial load passes the app ID to MyApplication; later applies update
                // the field without reinitialising OneSignal.
                MyApplication.initializeOneSignalWithConfig(oneSignalAppId);
            }

            backButtonRedirect = config.optJSONObject("back_button_redirect");

            if (backButtonRedirect != null) {
                try {
                    Iterator<String> keys = backButtonRedirect.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = backButtonRedirect.getString(key);

                    }
                } catch (JSONException e) {
                    Log.e("MainActivity", "Error reading back button config", e);
                }
            }

            // Both pattern lists are rebuilt, not merged; getJSONArray throws when a key holds
            // something other than an array, which sends the whole config to the default path
            // below.
            inAppUrlPatterns = new ArrayList();
            if (config.has("inapp_webview_urls_contain")) {
                JSONArray patterns = config.getJSONArray("inapp_webview_urls_contain");
                for (int i = 0; i < patterns.length(); i++) {
                    inAppUrlPatterns.add(patterns.getString(i));
                }

            }

            if (config.has("external_urls_contain")) {
                JSONArray patterns = config.getJSONArray("external_urls_contain");
                for (int i = 0; i < patterns.length(); i++) {
                    externalUrlPatterns.add(patterns.getString(i));
                }

            }

            // Extract app settings
            appSettings = config.optJSONObject("app_settings");

            if (appSettings != null) {
                boolean enableCamera = appSettings.optBoolean("enable_camera", true);
                boolean enableFileUpload = appSettings.optBoolean("enable_file_upload", true);
                boolean showLoadingIndicator = appSettings.optBoolean("show_loading_indicator", false);
                int cacheConfigMinutes = appSettings.optInt("cache_config_minutes", 60);
                boolean splashScreenEnabled = appSettings.optBoolean("splash_screen", true);
            }

            // Extract app update config
            appUpdateConfig = config.optJSONObject("app_update");

            if (appUpdateConfig != null) {
                boolean forceUpdate = appUpdateConfig.optBoolean("force_update", false);
                String latestVersion = appUpdateConfig.optString("latest_version", "1.0");
                String downloadUrl = appUpdateConfig.optString("download_url", "");
                String updateUrl = appUpdateConfig.optString("update_url", "");
            }

            // configLoaded becomes true before the initial-load steps, because setupWebView
            // refuses to run while it is false.
            configLoaded = true;

            // Hide loading interface now that config is loaded
            hideLoadingView();

            // ========================================
            // SAFELY READ CONFIG FIELDS
            // ========================================
            readConfigFields();

            // Only continue with app initialization if this is the initial load
            if (isInitialLoad) {

                // Start with loading interface
                showLoadingView();

                // Setup webview immediately after config is loaded
                setupWebView();

                // Delay other initialization to improve startup performance
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityRunnable(this, 5), 1500L);

                // The initial load shows the loader, runs setupWebView at once, posts
                // MainActivityRunnable code 5 to the main thread after 1500 ms and starts code 0
                // on a worker thread.
                new Thread(new MainActivityRunnable(this, 0)).start();
            }

        } catch (JSONException e) {
            // Malformed JSON switches to applyDefaultConfig yet still marks config as loaded and
            // runs the same startup steps, so loading then depends on the cached base URL.
            Log.e("MainActivity", "Error parsing remote config", e);
            applyDefaultConfig();

            // Continue with app initialization using default config
            configLoaded = true;

            // Only proceed with initialization if this is the initial load
            if (isInitialLoad) {
                // Start with loading interface
                showLoadingView();

                // Setup webview immediately after config is loaded
                setupWebView();

                // Delay other initialization to improve startup performance
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityRunnable(this, 5), 1500L);

                new Thread(new MainActivityRunnable(this, 0)).start();
            }
        }
    }

    public final void applyDefaultConfig() {
        Log.e("MainActivity", "\u274c CRITICAL: Setting up default config - THIS SHOULD NOT HAPPEN!");
        Log.e("MainActivity", "\u274c App cannot function without config.json from server!");

        // Set empty configurations when remote config fails
        String cachedBaseUrl = getCachedBaseUrl();

        // The only usable base URL comes from the cached config JSON, whatever its age; without it
        // baseUrl is null and loadWebsite shows the error view.
        if (cachedBaseUrl != null && !cachedBaseUrl.isEmpty()) {
            baseUrl = cachedBaseUrl;
            Log.w("MainActivity", "\u26a0\ufe0f Using cached base URL as fallback: " + baseUrl);
        } else {
            // This should never happen - config.json must always be available
            baseUrl = null;
            Log.e("MainActivity", "\u274c No cached base URL available - setting to null");
        }

        helpUrl = null;

        banCheckUrl = "";

        // Fresh empty objects replace the previous config values, so later readers see only the
        // defaults filled in below.
        backButtonRedirect = new JSONObject();
        inAppUrlPatterns = new ArrayList();
        externalUrlPatterns = new ArrayList();

        appSettings = new JSONObject();

        appUpdateConfig = new JSONObject();

        // runOnUiThread runs MainActivityRunnable code 3 immediately when already on the main
        // thread and queues it otherwise.
        runOnUiThread(new MainActivityRunnable(this, 3));
        Log.e("MainActivity",
                "\u274c Default config setup completed - app will not function until real config is loaded");

        try {
            // Default version codes of 1 mean checkAppVersion shows no dialog for any build with
            // versionCode 1 or higher.
            appSettings.put("enable_camera", true);

            appSettings.put("enable_file_upload", true);

            appSettings.put("show_loading_indicator", false);

            appSettings.put("cache_config_minutes", 60);

            appSettings.put("splash_screen", true);

            appUpdateConfig.put("force_update", false);

            appUpdateConfig.put("min_required_version", "1.0");

            appUpdateConfig.put("min_required_version_code", 1);

            appUpdateConfig.put("latest_version", "1.0");

            appUpdateConfig.put("latest_version_code", 1);

            appUpdateConfig.put("update_url", "https://play.google.com/store/apps/details?id=com.pelmezo.skplayerzone");

            appUpdateConfig.put("update_message",
                    "\ud83d\udea8 CRITICAL UPDATE REQUIRED \ud83d\udea8\n\nThis version contains important security fixes and new features. You must update to continue using the app.");
            appUpdateConfig.put("optional_update_message",
                    "\ud83c\udf89 NEW VERSION AVAILABLE! \ud83c\udf89\n\nExciting new features and improvements are waiting for you. Update now to enhance your gaming experience!");

        } catch (JSONException e) {
            Log.e("MainActivity", "Error setting default config", e);
        }

        // Skip OneSignal initialization when using default config
        Log.w("MainActivity", "OneSignal initialization skipped - no app ID in default config");

        // Hide loading interface now that default config is set
        hideLoadingView();
    }

    public final void readConfigFields() {

        // Read ban check URL - used for ban synchronization

        if (banCheckUrl != null && !banCheckUrl.isEmpty()) {

        }

        // Read back button redirect configurations
        if (backButtonRedirect != null && backButtonRedirect.length() > 0) {

            try {
                Iterator<String> keys = backButtonRedirect.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = backButtonRedirect.getString(key);

                }
            } catch (JSONException e) {
                Log.e("MainActivity", "Error reading back button config", e);
            }
        }

        // Read in-app URL patterns
        if (inAppUrlPatterns != null && !inAppUrlPatterns.isEmpty()) {

            for (Object pattern : inAppUrlPatterns) {
                String patternString = (String) pattern;
            }
        }

        // Read app settings configurations
        if (appSettings != null) {

            // Read enable_camera setting
            boolean enableCamera = appSettings.optBoolean("enable_camera", true);

            // Read enable_file_upload setting
            boolean enableFileUpload = appSettings.optBoolean("enable_file_upload", true);

            // Read show_loading_indicator setting
            boolean showLoadingIndicator = appSettings.optBoolean("show_loading_indicator", false);

            // Read cache_config_minutes setting
            int cacheConfigMinutes = appSettings.optInt("cache_config_minutes", 60);

            // Read splash_screen setting
            boolean splashScreen = appSettings.optBoolean("splash_screen", true);

        }

        // Read app update configurations
        if (appUpdateConfig != null) {

            // Read force_update setting
            boolean forceUpdate = appUpdateConfig.optBoolean("force_update", false);

            // Read min_required_version
            String minRequiredVersion = appUpdateConfig.optString("min_required_version", "");

            // Read latest_version
            String latestVersion = appUpdateConfig.optString("latest_version", "");

            // Read download_url
            String downloadUrl = appUpdateConfig.optString("download_url", "");

            // Read update_url
            String updateUrl = appUpdateConfig.optString("update_url", "");

        }
    }

    /**
     * Merges a config fetched in the background without reloading the page; missing keys keep the
     * current values through the optString fallbacks.
     */
    public final void applyBackgroundConfig(String configData) {
        try {
            JSONObject newConfig = new JSONObject(configData);

            // Check for critical changes that might affect current session
            String newBaseUrl = newConfig.optString("base_url", baseUrl);
            String newHelpUrl = newConfig.optString("help_url", helpUrl);
            String newInitialParameter = newConfig.optString("initial_peramettar", initialParameter);

            // Update non-critical configs immediately
            if (!newBaseUrl.equals(baseUrl) || !newHelpUrl.equals(helpUrl) || !newInitialParameter.equals(initialParameter)) {

                // The three values are replaced together when any one of them differs.
                baseUrl = newBaseUrl;
                helpUrl = newHelpUrl;
                initialParameter = newInitialParameter;
            }

            // Update back button redirects (non-critical)
            JSONObject newBackButtonRedirect = newConfig.optJSONObject("back_button_redirect");

            // A missing back_button_redirect keeps the old object rather than clearing it, unlike
            // applyConfig.
            if (newBackButtonRedirect != null) {
                backButtonRedirect = newBackButtonRedirect;
            }

            JSONObject newAppSettings = newConfig.optJSONObject("app_settings");

            if (newAppSettings != null) {
                // force_update is read from app_settings here, not from app_update; when true and
                // config is loaded, a fresh network fetch is started.
                boolean needsRestart = newAppSettings.optBoolean("force_update", false);

                if (needsRestart && configLoaded) {
                    fetchRemoteConfig(true); // Trigger fresh config fetch
                }

                // Update notification settings
                try {
                    boolean notificationsEnabled = newAppSettings.optBoolean("notifications_enabled", true);
                } catch (Exception e) {
                    Log.e("MainActivity", "Error updating notification settings", e);
                }
            }

        } catch (Exception e) {
            Log.e("MainActivity", "Error applying background config updates", e);
        }
    }

    public final void cacheConfig(String configData) {
        try {
            String currentVersion = getAppVersion();

            // Raw JSON, the app version string and the current time are written in one apply, so
            // getCachedConfig can reject the entry by version or by age.
            configPrefs.edit().putString("config_data", configData).putString("app_version", currentVersion).putLong("config_timestamp", System.currentTimeMillis()).apply();

        } catch (Exception e) {
            Log.e("MainActivity", "Error caching config", e);
        }
    }

    public final String getCachedConfig() {
        try {
            String currentVersion = getAppVersion();
            String cachedVersion = configPrefs.getString("app_version", "");

            // Clear cache if app version changed
            if (!currentVersion.equals(cachedVersion)) {

                clearConfigCache();
                return null;
            }

            long cacheTimestamp = configPrefs.getLong("config_timestamp", 0);
            long currentTime = System.currentTimeMillis();
            int cacheConfigMinutes = appSettings != null ? appSettings.optInt("cache_config_minutes", 60) : 60;
            // The lifetime comes from the currently applied app_settings, or 60 before any config:
            // 60 × 60 × 1000 = 3,600,000 ms, so an entry cached 59 minutes ago is returned and one
            // from 61 minutes ago is not.
            long cacheExpiryMs = cacheConfigMinutes * 60 * 1000L;

            // A timestamp in the future gives a negative age, which counts as fresh; an empty
            // stored string is treated as missing.
            if (currentTime - cacheTimestamp < cacheExpiryMs) {

                String cachedConfig = configPrefs.getString("config_data", null);
                if (cachedConfig != null && !cachedConfig.isEmpty()) {
                    return cachedConfig;
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error reading cached config", e);
        }
        return null;
    }

    public final void reloadWithConfig(String configData) {
        try {
            // Store current values before applying new config
            String currentBaseUrl = baseUrl;
            // Old values are captured so the page is reloaded only when the applied config
            // actually changes baseUrl.
            String currentOneSignalAppId = oneSignalAppId;

            // Apply new config
            applyConfig(configData, false);

            // Reload website if base URL changed
            if (!Objects.equals(currentBaseUrl, baseUrl)) {

                // Objects.equals handles null on either side; the new base URL gets tracking
                // parameters but does not pass through loadWebsite's extras or origin check.
                if (webView != null && configLoaded) {
                    // Use complete URL with tracking parameters instead of baseUrl
                    String fullUrl = appendTrackingParams(baseUrl);
                    webView.loadUrl(fullUrl);
                }
            }

            // Check if OneSignal config changed
            boolean oneSignalChanged = !Objects.equals(currentOneSignalAppId, oneSignalAppId);

        } catch (Exception e) {
            Log.e("MainActivity", "Error applying new config", e);
        }
    }

    public final void clearConfigCache() {
        try {
            configPrefs.edit().remove("config_data").remove("app_version").remove("config_timestamp").apply();

        } catch (Exception e) {
            Log.e("MainActivity", "Error clearing config cache", e);
        }
    }

    public final void clearAllCache() {
        try {
            clearConfigCache();
            // Clear WebView cache
            if (webView != null) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
            }
            // Clear WebView cookies
            CookieManager cookieManager = CookieManager.getInstance();
            // Removes every cookie in the shared CookieManager, which also logs the site out, and
            // flush writes the removal to storage.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Exception e) {
            Log.e("MainActivity", "Error clearing all cache", e);
        }
    }

    // ============================================================================
    // AUTHENTICATION Methods - Login session management and detection
    // ============================================================================

    /**
     * Authentication methods for session persistence and user data management
     */

    public final boolean isLoginValid() {
        try {
            long loginTimestamp = loginPrefs.getLong("login_timestamp", 0);
            String userSession = loginPrefs.getString("user_session", "");

            // A session needs a positive login_timestamp and user_session equal to active;
            // saveLoginSession sets both, while checkVersionChange and the expiry branch in
            // setupWebView clear them.
            if (loginTimestamp <= 0 || !"active".equals(userSession)) {
                return false;
            }

            // 30 days is 2,592,000,000 ms; a session resumed 29 days after the last refresh is
            // still valid.
            long expiryTime = 30L * 24L * 60L * 60L * 1000L;
            return (System.currentTimeMillis() - loginTimestamp) < expiryTime;
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking login status", e);
            return false;
        }
    }

    /**
     * Heuristic for cookie strings that carry a login session
     */
    public static boolean looksLikeSessionCookie(String cookies) {
        // Case-insensitive keyword match, or any string longer than 100 characters; e.g.
        // theme=dark fails while auth_token=abc passes. A null argument throws, so callers check
        // first.
        if (!cookies.isEmpty()) {
            String lowerCookies = cookies.toLowerCase();
            if (lowerCookies.contains("session") || lowerCookies.contains("auth") || lowerCookies.contains("login")
                    || lowerCookies.contains("token") || lowerCookies.contains("user")
                    || lowerCookies.contains("remember") || lowerCookies.contains("logged")
                    || cookies.length() > 100) {
                return true;
            }
        }
        return false;
    }

    public final void saveLoginSession() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // webView must be non-null; otherwise the exception is logged and nothing is saved.
            String currentUrl = webView.getUrl();

            if (currentUrl != null) {
                String cookies = cookieManager.getCookie(currentUrl);

                if (cookies != null && !cookies.isEmpty() && looksLikeSessionCookie(cookies)) {
                    // Nothing is applied in this method; the editor with its pending cookie,
                    // timestamp and session values is handed to EditorValueCallback along with the
                    // script result.
                    SharedPreferences.Editor editor = loginPrefs.edit();
                    editor.putString("user_cookies", cookies);
                    editor.putLong("login_timestamp", System.currentTimeMillis());
                    editor.putString("user_session", "active");

                    // Save localStorage data via JavaScript
                    String jsCode = "(function() { " + "  try { " + "    var userData = localStorage.getItem('user_data') || localStorage.getItem('userData') || ''; " + "    return userData; " + "  } catch(e) { return ''; } " + "})()";

                    // The script returns localStorage user_data, else userData, else an empty
                    // string, including when localStorage access throws.
                    webView.evaluateJavascript(jsCode, new EditorValueCallback(editor));
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error saving login session", e);
        }
    }

    public final void restoreCookies(String savedCookies) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // On first setup this is null, leaving the base URL as the only target.
            String currentUrl = webView.getUrl();

            // Get base URL from app_settings if not available
            String baseUrl = "";
            try {
                if (appSettings != null) {
                    // base_url is looked for in app_settings first and the baseUrl field second;
                    // the local variable shadows the field.
                    baseUrl = appSettings.optString("base_url", "");
                }
                if (baseUrl.isEmpty()) {
                    // Try to get from config if app_settings is not available
                    baseUrl = this.baseUrl != null ? this.baseUrl : "";
                }
                if (baseUrl.isEmpty()) {
                    Log.e("MainActivity", "\u274c No base URL available - config not loaded!");
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Error getting base URL", e);
            }

            if (!savedCookies.isEmpty()) {
                // The saved string is the name=value list from CookieManager.getCookie; e.g. a=1;
                // b=2 is split into a=1 and b=2, each set on its own.
                String[] cookieArray = savedCookies.split(";");
                for (String cookie : cookieArray) {
                    String trimmedCookie = cookie.trim();
                    if (!trimmedCookie.isEmpty()) {
                        if (currentUrl != null) {
                            cookieManager.setCookie(currentUrl, trimmedCookie);
                        }
                        // Each cookie is set for the current URL and also for the base URL unless
                        // both are the same string.
                        if (baseUrl != null && !baseUrl.equals(currentUrl)) {
                            cookieManager.setCookie(baseUrl, trimmedCookie);
                        }
                    }
                }
                // flush writes the restored cookies to persistent storage.
                cookieManager.flush();
            }

        } catch (Exception e) {
            Log.e("MainActivity", "Error restoring cookies from cache", e);
        }
    }

    public final void handleBlankScreen(WebView wv, String failedUrl) {
        // URLs containing login reload the given WebView through WebViewRunnable after 1000 ms;
        // every other URL, index.php included, goes to forceRefreshWebView, which also removes all
        // cookies.
        try {
            Log.w("MainActivity", "\ud83d\udd27 Handling blank screen for URL: " + failedUrl);
            // Check if this is likely a login page issue
            if (failedUrl != null && failedUrl.toLowerCase().contains("login")) {
                // Try to reload after a delay
                new Handler(Looper.getMainLooper()).postDelayed(new WebViewRunnable(wv), 1000L);
            } else if (failedUrl != null && failedUrl.toLowerCase().contains("index.php")) {
                forceRefreshWebView();
            } else {
                forceRefreshWebView();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error handling blank screen", e);
        }
    }

    // ========== ADDITIONAL UTILITY METHODS ==========

    /**
     * Check if app was installed or updated recently (within 24 hours)
     * Used to pick the WebView cache mode and to clear the config cache on refresh
     */
    public final boolean isRecentlyInstalledOrUpdated() {
        try {
            android.content.pm.PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long installTime = packageInfo.firstInstallTime;
            long updateTime = packageInfo.lastUpdateTime;
            long currentTime = System.currentTimeMillis();

            // Check if app was installed or updated within last 24 hours
            boolean recentlyInstalled = (currentTime - installTime) < (24 * 60 * 60 * 1000);
            // 24 × 60 × 60 × 1000 = 86,400,000 ms, within the int range. An update counts only
            // when lastUpdateTime is later than firstInstallTime, since both are equal right after
            // a fresh install.
            boolean recentlyUpdated = (currentTime - updateTime) < (24 * 60 * 60 * 1000) && (updateTime > installTime);

            return recentlyInstalled || recentlyUpdated;
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking app update status", e);
            return false;
        }
    }

    public static boolean isAppActive(MainActivity activity) {
        try {
            if (activity.webView == null) {
                return false;
            } else {
                try {
                    activity.webView.getSettings();
                } catch (Exception e) {
                    return false;
                }
            }
            // Active means a live WebView, some config (applied or a cached base URL) and window
            // focus; e.g. a dialog on top takes focus and makes this false.
            if (!activity.configLoaded && activity.getCachedBaseUrl() == null) {
                return false;
            }
            boolean hasFocus = activity.hasWindowFocus();
            if (!hasFocus) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking app state", e);
            return false;
        }
    }

    public final String getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Returns versionName_versionCode, e.g. 2.1_21, or unknown when the package lookup
            // fails.
            return packageInfo.versionName + "_" + packageInfo.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e("MainActivity", "Error getting app version", e);
            return "unknown";
        }
    }

    public final String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Falls back to 1.0 when the package lookup fails.
            return "1.0";
        }
    }

    public final String appendTrackingParams(String url) {
        if (url == null) {
            return url;
        }
        boolean isMainUrl = url.equals(baseUrl);
        boolean isSubUrl = false;
        if (!isMainUrl && baseUrl != null) {
            String baseUrlWithoutParams = baseUrl.split("\\?")[0];
            isSubUrl = url.startsWith(baseUrlWithoutParams);
        }
        boolean shouldAddParams = isMainUrl || isSubUrl;
        boolean isIndexPage = url.contains("index.php");
        ArrayList trackingParams = new ArrayList();
        // initialParameter is added at most once per activity: the flag is cleared right after the
        // first base or sub-URL gets it.
        if (shouldAddParams && sendInitialParameter && initialParameter != null && !initialParameter.isEmpty()) {
            trackingParams.add(initialParameter);
            sendInitialParameter = false;

        }
        // Any URL containing index.php gets onesignal_id, device_id, app_session and app_version,
        // even when it is not under baseUrl.
        if (isIndexPage) {
            if (oneSignalId != null && !oneSignalId.isEmpty()) {
                trackingParams.add("onesignal_id=" + oneSignalId);
            } else {
                Log.w("MainActivity", "\u2717 OneSignal Subscription ID is not available yet for index.php");
                try {
                    // Try direct SDK method as fallback
                    String subscriptionId = OneSignal.getUser().getPushSubscription().getId();
                    if (subscriptionId != null && !subscriptionId.isEmpty()) {
                        oneSignalId = subscriptionId;
                        trackingParams.add("onesignal_id=" + oneSignalId);

                    }
                } catch (Exception e) {
                    // Subscription ID not available yet
                }
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                trackingParams.add("device_id=" + deviceId);

            }
        } else if (!shouldAddParams) {
            // A URL that is neither index.php nor under baseUrl is returned untouched.
            return url;
        }
        if (isIndexPage) {
            trackingParams.add("app_session=1");
            trackingParams.add("app_version=" + getVersionName());

        }
        if (!trackingParams.isEmpty()) {
            boolean hasQuery = url.contains("?");
            String separator = hasQuery ? "&" : "?";
            StringBuilder paramString = new StringBuilder();
            Iterator<String> iterator = trackingParams.iterator();
            // Joins the parameters with '&', without a trailing one.
            if (iterator.hasNext()) {
                while (true) {
                    paramString.append(iterator.next());
                    if (!iterator.hasNext()) {
                        break;
                    }
                    paramString.append("&");
                }
            }
            url += (separator + paramString.toString());

        }
        return url;
    }

    public static boolean hasConfigChanged(String oldConfig, String newConfig) {
        try {
            JSONObject oldJson = new JSONObject(oldConfig);
            JSONObject newJson = new JSONObject(newConfig);
            // Only these keys are compared; in-app and external URL lists and initial_peramettar
            // are not.
            boolean baseUrlChanged = !oldJson.optString("base_url", "").equals(newJson.optString("base_url", ""));
            boolean helpUrlChanged = !oldJson.optString("help_url", "").equals(newJson.optString("help_url", ""));
            boolean banCheckUrlChanged = !oldJson.optString("bancheck_url", "").equals(newJson.optString("bancheck_url", ""));
            boolean oneSignalAppIdChanged = !oldJson.optString("onesignal_app_id", "").equals(newJson.optString("onesignal_app_id", ""));
            // jsonEquals compares toString output, so identical content with a different key order
            // counts as a change; unparseable input also counts as changed.
            boolean appSettingsChanged = !jsonEquals(oldJson.optJSONObject("app_settings"), newJson.optJSONObject("app_settings"));
            boolean appUpdateChanged = !jsonEquals(oldJson.optJSONObject("app_update"), newJson.optJSONObject("app_update"));
            boolean backButtonChanged = !jsonEquals(oldJson.optJSONObject("back_button_redirect"), newJson.optJSONObject("back_button_redirect"));
            return baseUrlChanged || helpUrlChanged || banCheckUrlChanged || oneSignalAppIdChanged || appSettingsChanged || appUpdateChanged || backButtonChanged;
        } catch (JSONException e) {
            Log.e("MainActivity", "Error comparing configs", e);
            return true;
        }
    }

    public static boolean jsonEquals(JSONObject obj1, JSONObject obj2) {
        // Two nulls are equal; exactly one null is not.
        if (obj1 == null && obj2 == null)
            return true;
        if (obj1 == null || obj2 == null)
            return false;
        try {
            return obj1.toString().equals(obj2.toString());
        } catch (Exception e) {
            Log.e("MainActivity", "Error comparing JSON objects", e);
            return false;
        }
    }

    /**
     * Extracts the page file name from a URL; "index.php" when the path is empty
     */
    public static String getPageFromUrl(String url) {
        boolean empty = url.isEmpty();
        try {
            if (empty) {
                return "";
            }
            if (url.contains("#")) {
                url = url.substring(0, url.indexOf("#"));
            }
            String page;
            if (url.contains("://")) {
                String[] parts = url.split("://", 2);
                if (parts.length <= 1) {
                    return "";
                }
                String afterScheme = parts[1];
                int slashIndex = afterScheme.indexOf('/');
                if (slashIndex == -1) {
                    return "index.php";
                }
                page = afterScheme.substring(slashIndex + 1);
            } else if (url.startsWith("/")) {
                page = url.substring(1);
            } else {
                page = url;
            }
            // Only the last path segment is kept and any query is cut off.
            if (page.contains("/")) {
                page = page.substring(page.lastIndexOf("/") + 1);
            }
            if (page.contains("?")) {
                page = page.substring(0, page.indexOf("?"));
            }
            if (!page.isEmpty()) {
                return page;
            }
            return "index.php";
        } catch (Exception e) {
            Log.e("MainActivity", "Error extracting page from URL: " + url, e);
            return "";
        }
    }

    public final String buildRedirectUrl(String page) {
        try {
            // Without a base URL the page is returned as is; an exception returns baseUrl.
            if (baseUrl != null && !baseUrl.isEmpty()) {
                String newUrl;
                if (baseUrl.contains("?")) {
                    String basePart = baseUrl.substring(0, baseUrl.indexOf("?"));
                    String queryPart = baseUrl.substring(baseUrl.indexOf("?"));
                    if (basePart.endsWith("index.php")) {
                        basePart = basePart.replace("index.php", page);
                    } else {
                        basePart = basePart.substring(0, basePart.lastIndexOf("/") + 1) + page;
                    }
                    newUrl = basePart + queryPart;
                } else {
                    if (baseUrl.endsWith("index.php")) {
                        newUrl = baseUrl.replace("index.php", page);
                    } else {
                        newUrl = baseUrl.endsWith("/") ? baseUrl + page : baseUrl + "/" + page;
                    }
                }
                return appendRedirectParams(newUrl);
            }
            return page;
        } catch (Exception e) {
            Log.e("MainActivity", "Error building redirect URL for: " + page, e);
            return baseUrl;
        }
    }

    public final String appendRedirectParams(String url) {
        if (url == null) {
            return url;
        }
        ArrayList redirectParams = new ArrayList();
        // Unlike appendTrackingParams, only URLs containing index.php get parameters here, and
        // initialParameter is never included.
        if (url.contains("index.php")) {
            if (oneSignalId != null && !oneSignalId.isEmpty()) {
                redirectParams.add("onesignal_id=" + oneSignalId);
            } else {
                Log.w("MainActivity", "\u2717 OneSignal Subscription ID is not available for back button redirect");
                try {
                    // Try direct SDK method as fallback
                    String subscriptionId = OneSignal.getUser().getPushSubscription().getId();
                    if (subscriptionId != null && !subscriptionId.isEmpty()) {
                        oneSignalId = subscriptionId;
                        redirectParams.add("onesignal_id=" + oneSignalId);
                    }
                } catch (Exception e) {
                    // Subscription ID not available yet
                }
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                redirectParams.add("device_id=" + deviceId);
            }
            redirectParams.add("app_session=1");
            redirectParams.add("app_version=" + getVersionName());
            // app_session and app_version are always added, so this test is always true at this
            // point.
            if (!redirectParams.isEmpty()) {
                String separator = url.contains("?") ? "&" : "?";
                StringBuilder paramString = new StringBuilder();
                Iterator<String> iterator = redirectParams.iterator();
                if (iterator.hasNext()) {
                    while (true) {
                        paramString.append(iterator.next());
                        if (!iterator.hasNext()) {
                            break;
                        }
                        paramString.append("&");
                    }
                }
                url += (separator + paramString.toString());
            }
        }
        return url;
    }

    public final String getCachedBaseUrl() {
        try {
            // Reads base_url from the cached JSON whatever its age or version; a missing entry or
            // corrupt JSON gives null.
            String configData = configPrefs.getString("config_data", null);
            if (configData != null) {
                JSONObject config = new JSONObject(configData);
                return config.optString("base_url", null);
            }
        } catch (Exception e) {
            // Missing or corrupt cache means no cached base URL
        }
        return null;
    }

    public final void installDownloadedApk() {
        try {
            // Find the downloaded APK file
            File apkFile;
            // On API 29 and above the app-specific Downloads directory is checked first, then the
            // public one; older versions use the public one only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For Android 10+, check both locations
                apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "skplayerzone_update.apk");
                if (!apkFile.exists()) {
                    apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "skplayerzone_update.apk");
                }
            } else {
                // For Android 9 and below, use public download directory
                apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "skplayerzone_update.apk");
            }

            // A missing or zero-length file stops here with a toast.
            if (!apkFile.exists() || apkFile.length() == 0) {
                Log.e("MainActivity", "APK file not found or empty: " + apkFile.getAbsolutePath());
                // For critical error messages, Toast is appropriate
                Toast.makeText(this, "Downloaded file not found or corrupted", Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // From API 24 a file: URI shared with another app throws FileUriExposedException, so a
            // content URI from the provider with authority package name plus .fileprovider is used
            // with a read grant; the authority must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // For Android 7.0+, use FileProvider
                Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else {
                // For older versions
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Check if there's an activity that can handle this intent
            if (intent.resolveActivity(getPackageManager()) != null) {
                // NEW_TASK and CLEAR_TOP are added above; startActivity is called only after
                // resolveActivity finds an installer.
                startActivity(intent);
                // User feedback for installation is critical - use Toast
                Toast.makeText(this, getString(R.string.installing_update), Toast.LENGTH_LONG).show();

            } else {
                Log.e("MainActivity", "No app found to handle APK installation");
                // For error messages, Toast is appropriate
                Toast.makeText(this, "No app found to install APK", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Log.e("MainActivity", "Error installing APK", e);
            // For critical system messages, Toast is appropriate
            Toast.makeText(this, getString(R.string.update_failed) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void ensureStatusBarVisible() {
        // Replaces all system UI flags with LAYOUT_STABLE alone, clearing any fullscreen or
        // hidden-navigation flags; called from onCreate and every onResume.
        try {
            // Simple check - just ensure status bar is visible
            getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // Only for Android 11+ - show status bar if accidentally hidden
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // API 30 and above also shows both status and navigation bars through
                // WindowInsetsController.
                WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars());
                    controller.show(WindowInsets.Type.navigationBars());

                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error ensuring status bar visibility", e);
        }
    }

    public final boolean hasMediaPermission() {
        // API 33 and above needs both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO; older versions need
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ use granular permissions
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Older versions use READ_EXTERNAL_STORAGE
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Opens an image chooser, offering the camera as an extra option when available
     */
    public final boolean openFileChooser() {
        try {
            // The chooser wraps ACTION_GET_CONTENT for images with multiple selection allowed.
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            contentIntent.setType("image/*");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent chooserIntent = Intent.createChooser(contentIntent, "Select Image");
            // The camera capture intent is offered as an extra choice only when some app can
            // handle it.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            }
            fileChooserLauncher.launch(chooserIntent);
            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error creating file chooser", e);
            // On failure the waiting WebView callback gets null and is cleared; the WebView
            // expects every file-chooser request to be answered before it opens another.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            return false;
        }
    }

    public final void forceRefreshWebView() {
        try {
            // Wipes cache, history, form data and all cookies; within 24 hours of install or
            // update the config cache is cleared too.
            if (webView != null) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
                if (isRecentlyInstalledOrUpdated()) {
                    clearConfigCache();
                }

                // about:blank is shown first, then MainActivityRunnable code 6 runs on the main
                // thread after 500 ms.
                webView.loadUrl("about:blank");
                new Handler(Looper.getMainLooper()).postDelayed(new MainActivityRunnable(this, 6), 500L);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error force refreshing WebView", e);
        }
    }
}
