/*
 * Launches the app against a stub server whose config gives the site URL and an initial query. It
 * waits up to five seconds for the WebView to load anything, then checks the full URL the app
 * built.
 */
package com.pelmezo.ludokhela;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void launchFromSplashLoadsConfiguredSiteWithTrackingParameters() throws Exception {
        // The {{server}} placeholder becomes the stub server's address, as the expected URL below
        // shows; the empty list means no device is banned.
        server = AppRunner.serve("{\"base_url\": \"{{server}}/index.php\", \"initial_peramettar\": \"ref=app\"}", Collections.emptyList());
        MainActivity activity = AppRunner.launch();
        AppRunner.runUntil(() -> AppRunner.loadedUrl(activity) != null, 5000);
        // The app's own parameters follow the configured ref=app query in this exact order:
        // device_id, then app_session, then app_version.
        assertEquals(server.address() + "/index.php?ref=app&device_id=" + AppRunner.DEVICE_ID + "&app_session=1&app_version=1.0",
                AppRunner.loadedUrl(activity));
    }
}
