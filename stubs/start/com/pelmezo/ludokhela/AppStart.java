// The start command (see README): runs the app under Robolectric against the stubs/ server and prints
// what its screens show. Not part of the default test run.
package com.pelmezo.ludokhela;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public final class AppStart {

    @Test
    public void start() throws Exception {
        String configFile = System.getProperty("start.config", "stubs/sample-config.json");
        String banned = System.getProperty("start.banned", "");
        List<String> bannedIds = banned.isEmpty() ? new ArrayList<>() : Arrays.asList(banned.split(","));
        StubServer server = AppRunner.serve(new String(Files.readAllBytes(Paths.get(configFile)), "UTF-8"), bannedIds);
        System.out.println("[start] stub server " + server.address() + ", config " + configFile + ", banned ids " + bannedIds
                + ", this device id " + AppRunner.DEVICE_ID);
        // The phone gives the shown activity window focus
        MainActivity activity = AppRunner.launchController().windowFocusChanged(true).get();
        System.out.println("[start] SplashActivity opened MainActivity");
        String lastUrl = null;
        Toast lastToast = null;
        List<Dialog> printed = new ArrayList<>();
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            AppRunner.runUntil(() -> false, 250);
            String url = AppRunner.loadedUrl(activity);
            if (url != null && !url.equals(lastUrl)) {
                if (lastUrl == null) {
                    // The phone's WebView starts and finishes the first page, and each page after it
                    WebViewClient client = shadowOf(activity.webView).getWebViewClient();
                    client.onPageStarted(activity.webView, url, null);
                    client.onPageFinished(activity.webView, url);
                    shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
                }
                lastUrl = url;
                System.out.println("[start] WebView loads: " + url);
            }
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!printed.contains(dialog) && dialog instanceof AlertDialog) {
                    printed.add(dialog);
                    printDialog((AlertDialog) dialog);
                }
            }
            Intent started;
            // Activities the app starts are only printed here; Robolectric does not open them,
            // where a phone would hand them to another app or screen.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("[start] intent sent outside the app: " + started.getAction() + " " + started.getData());
            }
        }
        System.out.println("[start] WebView URL: " + AppRunner.loadedUrl(activity));
        System.out.println("[start] error view shown: " + (activity.errorText.getVisibility() == View.VISIBLE));
        System.out.println("[start] loading view shown: " + (activity.loadingBar.getVisibility() == View.VISIBLE));
        server.stop();
    }

    private static void printDialog(AlertDialog dialog) {
        System.out.println("[start] dialog: " + shadowOf(dialog).getTitle());
        System.out.println("[start]   message: " + shadowOf(dialog).getMessage());
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
                System.out.println("[start]   button: " + button.getText());
            }
        }
    }
}
