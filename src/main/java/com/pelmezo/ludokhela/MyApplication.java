package com.pelmezo.ludokhela;

import android.app.Application;
import android.util.Log;

import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.onesignal.inAppMessages.IInAppMessageClickEvent;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.onesignal.user.state.UserChangedState;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;

import unnamed.InAppMessageLifecycleHandler;

/**
 * MyApplication - Application class with startup optimization
 * and centralized OneSignal initialization
 */
public class MyApplication extends Application {
    
    /**
     * Tag shared by every log call in this class.
     */
    private static final String TAG = "MyApplication";
    
    // OneSignal configuration
    private static boolean oneSignalInitialized = false;
    /**
     * Stays null until a call with a non-empty app ID. A later call with a different ID overwrites
     * it without re-initializing OneSignal, so it can differ from the ID the SDK is running with.
     */
    private static String configOneSignalAppId = null;
    
    // Application instance used by initializeOneSignalWithConfig
    private static MyApplication instance;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Set strict mode policies and preload WebView classes
        optimizeStartup();
        
        // Set system properties to disable GMS / Firebase reporting
        suppressGmsWarnings();
        
        optimizeForOlderDevices();
        
        // Preload WebView in the background
        preloadWebViewProcess();
        
        // Set instance for use in initializeOneSignalWithConfig
        setInstance();
        
        // OneSignal initialization will happen later in initializeOneSignalWithConfig method
    }
    
    /**
     * Set static instance for use in initializeOneSignalWithConfig method
     */
    private void setInstance() {
        // This runs last in onCreate, so getInstance() returns null until onCreate has finished.
        // initializeOneSignalWithConfig must therefore be called after that point.
        instance = this;
    }
    
    /**
     * Sets system properties that disable GMS and Firebase reporting
     */
    private void suppressGmsWarnings() {
        // setProperty can throw SecurityException under a security manager. Properties set before
        // a failure stay set.
        try {
            System.setProperty("firebase.crash.disable_handler", "true");
            System.setProperty("com.google.android.gms.clearcut.disable", "true");
            System.setProperty("com.google.android.gms.phenotype.disable", "true");
            
            // Disable GMS reporting/logging
            System.setProperty("google.c2dm.intent.C2D_MESSAGE", "false");
            System.setProperty("com.google.firebase.crashlytics.enabled", "false");
            
        } catch (Exception e) {
            // Fallback: Just log warning
            Log.w(TAG, "Warning: Could not suppress all GMS warnings: " + e.getMessage());
        }
    }
    
    /**
     * Optimize app startup
     */
    private void optimizeStartup() {
        try {
            // Replaces the thread policy of the calling (main) thread. It only permits disk and
            // network access there and adds no detections.
            android.os.StrictMode.ThreadPolicy threadPolicy = new android.os.StrictMode.ThreadPolicy.Builder()
                .permitDiskReads()
                .permitDiskWrites()
                .permitNetwork()
                .build();
            android.os.StrictMode.setThreadPolicy(threadPolicy);
            
            // Leaked SQLite objects and unclosed closeables are only logged. Nothing is killed or
            // thrown.
            android.os.StrictMode.VmPolicy vmPolicy = new android.os.StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build();
            android.os.StrictMode.setVmPolicy(vmPolicy);
            
            // Preload WebView classes in background thread
            new Thread(MyApplication::preloadWebViewClasses).start();
            
        } catch (Exception e) {
            // Any failure here is swallowed, so the remaining onCreate steps still run.
        }
    }
    
    /**
     * Preload WebView in background
     */
    private void preloadWebViewProcess() {
        try {
            // API 26 and later load the WebView off the main thread. Older levels only load the
            // class synchronously on the calling thread.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // For Android 8+ (API 26+) use background thread approach
                new Thread(this::runWebViewPreload).start();
            } else {
                // For Android 7 and below, just load the WebView class
                try {
                    Class.forName("android.webkit.WebView");
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "WebView class not found on older Android");
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error in WebView preload (not critical)", e);
        }
    }
    
    /**
     * Placeholder for optimizations on older Android devices; currently does nothing
     */
    private void optimizeForOlderDevices() {
    }
    
    /**
     * Initialize OneSignal with config
     */
    public static void initializeOneSignalWithConfig(String appId) {
        // The method returns without setting any state, so a later call with a valid ID can still
        // initialize.
        if (appId == null || appId.isEmpty()) {
            Log.w(TAG, "OneSignal App ID not provided in config - skipping initialization");
            Log.w(TAG, "Push notifications will not work without a valid OneSignal App ID");
            return;
        }
        
        // Handle reconfiguration scenarios
        if (oneSignalInitialized) {
            // Check if config has changed
            if (configOneSignalAppId != null && !configOneSignalAppId.equals(appId)) {
                Log.w(TAG, "OneSignal App ID changed from " + configOneSignalAppId + " to " + appId);
                Log.w(TAG, "OneSignal re-initialization required. App restart recommended for full effect.");
                configOneSignalAppId = appId;
                return;
            } else {
                return; // Already initialized with same config
            }
        }
        
        // The ID is stored before initWithContext. If init or a listener registration throws, the
        // flag stays false and the next call runs the whole initialization again.
        configOneSignalAppId = appId;
        
        // Enable verbose logging
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        
        // Initialize OneSignal with the App ID from config
        OneSignal.initWithContext(MyApplication.getInstance(), appId);
        
        // Request notification permission after a 3 second delay
        android.os.Handler delayHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        // Runs on the main looper 3000 ms from now. By then the permission observer registered
        // below is in place to receive the result. Passing false means there is no fallback to the
        // system settings screen.
        delayHandler.postDelayed(
                () -> OneSignal.getNotifications().requestPermission(false, Continue.none()), 3000);
        
        // Set up notification click listener
        OneSignal.getNotifications().addClickListener(MyApplication::onNotificationClicked);
        
        // Set up notification will display listener (foreground lifecycle)
        OneSignal.getNotifications().addForegroundLifecycleListener(MyApplication::onNotificationWillDisplay);
        
        // Set up permission observer
        OneSignal.getNotifications().addPermissionObserver(MyApplication::onPrivacyConsentChanged);
        
        // Set up in-app message click listener
        OneSignal.getInAppMessages().addClickListener(MyApplication::onInAppMessageClicked);
        
        // Set up in-app message lifecycle listener
        OneSignal.getInAppMessages().addLifecycleListener(new InAppMessageLifecycleHandler());
        
        // Set up user state observer
        OneSignal.getUser().addObserver(MyApplication::onUserStateChanged);
        
        // Set up push subscription observer
        OneSignal.getUser().getPushSubscription().addObserver(MyApplication::onPushSubscriptionChanged);
        
        // Set only after every listener is registered.
        oneSignalInitialized = true;
    }
    
    /**
     * Check if OneSignal is initialized
     */
    public static boolean isOneSignalInitialized() {
        // The ID is only stored when non-empty, so in practice this follows the flag.
        return oneSignalInitialized && configOneSignalAppId != null && !configOneSignalAppId.isEmpty();
    }
    
    /**
     * Get current OneSignal App ID (useful for debugging)
     */
    public static String getCurrentOneSignalAppId() {
        return configOneSignalAppId;
    }
    
    /**
     * Get the application instance
     */
    private static MyApplication getInstance() {
        return instance;
    }

    /**
     * Subscription Changed Handler
     * 
     * Called when the push subscription state changes (subscribe/unsubscribe)
     */
    private static void onPushSubscriptionChanged(PushSubscriptionChangedState state) {
        state.getCurrent().getId();
        state.getCurrent().getToken();
        state.getCurrent().getOptedIn();
    }

    /**
     * In App Message Click Handler
     * 
     * Called when user clicks on an in-app message button/element
     */
    private static void onInAppMessageClicked(IInAppMessageClickEvent event) {
        event.getResult().getActionId();
    }

    /**
     * User State Change Handler
     * 
     * Called when user state changes (user ID, external ID, etc.)
     */
    private static void onUserStateChanged(UserChangedState state) {
        state.getCurrent().getOnesignalId();
        state.getCurrent().getExternalId();
    }

    /**
     * Permission Change Handler
     * 
     * Called when the notification permission changes; does nothing
     */
    private static void onPrivacyConsentChanged(boolean granted) {
    }

    /**
     * Notification Click Handler
     * 
     * Handles when a user clicks on a notification
     */
    private static void onNotificationClicked(INotificationClickEvent event) {
        event.getNotification().getTitle();
    }

    /**
     * Notification Will Display Handler
     * 
     * Called when a notification is about to be displayed
     */
    private static void onNotificationWillDisplay(INotificationWillDisplayEvent event) {
        event.getNotification().getTitle();
    }

    /**
     * Preload critical WebView classes
     */
    private static void preloadWebViewClasses() {
        try {
            // Each Class.forName loads and initializes the class. The first failure skips the
            // remaining entries.
            Class.forName("android.webkit.WebView");
            Class.forName("android.webkit.WebSettings");
            Class.forName("android.webkit.WebViewClient");
            Class.forName("android.webkit.WebChromeClient");
        } catch (Exception e) {
            // Ignore preload errors - not critical
        }
    }

    /**
     * WebView Preloader
     * Disables WebView debugging and looks up the installed WebView provider package
     */
    private void runWebViewPreload() {
        try {
            // Applies process-wide to every WebView created afterwards. WebView takes this toggle
            // only on the UI thread, so it is posted there.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    () -> android.webkit.WebView.setWebContentsDebuggingEnabled(false));
            
            android.content.pm.PackageManager pm = getPackageManager();
            try {
                // A missing package is not an error. The Chrome lookup only runs when this package
                // is absent.
                pm.getPackageInfo("com.google.android.webview", 0);
            } catch (android.content.pm.PackageManager.NameNotFoundException e1) {
                // Try WebView provider via chrome as fallback
                try {
                    pm.getPackageInfo("com.android.chrome", 0);
                } catch (android.content.pm.PackageManager.NameNotFoundException e2) {
                    // No WebView providers found - will use system default
                }
            }
        } catch (Exception e) {
            // Not critical
        }
    }
}
