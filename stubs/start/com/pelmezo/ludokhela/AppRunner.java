// Starts the app the way its host does (launcher SplashActivity, then the MainActivity it opens) under
// Robolectric, against a StubServer; used by AppStart and the tests.
package com.pelmezo.ludokhela;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public final class AppRunner {
    /** The ANDROID_ID this phone reports. */
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    private AppRunner() {
    }

    /** Starts a stub server for the config and points the app's "config.url" setting at it. */
    public static StubServer serve(String config, Collection<String> bannedDeviceIds) throws IOException {
        StubServer server = new StubServer(config, bannedDeviceIds);
        System.setProperty("config.url", server.configUrl());
        return server;
    }

    /** Gives the phone's active network internet access (Wi-Fi), or takes the network away. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setDefaultNetworkActive(false);
            shadowOf(cm).clearAllNetworks();
            return;
        }
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Launches SplashActivity, lets it run out and returns the MainActivity that it opens. */
    public static MainActivity launch() {
        return launchController().get();
    }

    /** Like launch, with MainActivity's controller (pause, resume, destroy). */
    public static ActivityController<MainActivity> launchController() {
        setOnline(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash delay passes on the paused main looper's clock at once here, not in real time
        // as on a phone, so a negative timeout is taken as zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(splash.splashTimeoutMs, 0)));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Stores a config as MainActivity caches it, fresh and of this app version, from an earlier start. */
    public static void cacheConfig(String config) {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config_cache", Context.MODE_PRIVATE).edit()
                .putString("config_data", config).putString("app_version", "1.0_1")
                .putLong("config_timestamp", System.currentTimeMillis()).commit();
        // Recorded by an earlier start of this version, so the start does not clear the cache
        RuntimeEnvironment.getApplication().getSharedPreferences("app_state", Context.MODE_PRIVATE).edit()
                .putString("last_version", "1.0_1").commit();
    }

    /**
     * Runs the main looper, with its clock following real time, until done or maxMillis have passed;
     * background answers (OkHttp) reach the main thread meanwhile.
     */
    public static void runUntil(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The URL last loaded in the activity's WebView. */
    public static String loadedUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }
}
