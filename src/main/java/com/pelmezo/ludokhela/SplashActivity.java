package com.pelmezo.ludokhela;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.IdleState;
import unnamed.ThemeManager;

/**
 * Shows a timed splash, then always hands over to MainActivity with the launch extras forwarded.
 */
public class SplashActivity extends BaseActivity {

    // Views
    public ImageView logoImage;
    public TextView appNameText;
    public ProgressBar loadingProgress;
    public TextView loadingStatusText;
    public TextView loadingDescriptionText;
    public LottieAnimationView lottieAnimation;

    public ThemeManager themeManager;
    
    public IdleState splashSettings;
    
    // Config values with defaults - will be loaded from the cached config
    public static final int INITIAL_STEP_INDEX = 0;
    /**
     * Keep this default equal to the fallback passed to optInt in loadSplashConfig.
     */
    public int splashTimeoutMs = 4000;
    public String splashType = "static";
    public String splashLottieUrl = "";
    public boolean showSplash = true;

    // Handler for automatic loading sequence
    public Handler splashHandler;

    // Step indicators
    public View[] stepIndicators;

    // Loading messages
    public final String[] statusMessages = {
        "Initializing app...",
        "Loading components...",
        "Connecting to servers...",
        "Finalizing setup..."
    };

    public final String[] descriptionMessages = {
        "Setting up your gaming experience",
        "Preparing game interface",
        "Establishing secure connection",
        "Almost ready to play!"
    };

    // Timing configuration
    private static final int STEP_DELAY = 800; // 800ms between each step

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Initialize theme manager
            themeManager = ThemeManager.getInstance(this);

            // Initialize settings with default values
            splashSettings = new IdleState(9, false); 
            // Set before loadSplashConfig so that loadSettings can replace it when app_settings is
            // present.
            splashSettings.style = "progress";

            // Load cached splash config
            loadSplashConfig();

            // The saved theme mode, just taken from the cached config, is in force before the
            // activity is created, so the splash is drawn in its day or night look
            ThemeManager.applyThemeMode(themeManager.prefs.getString("theme_mode", "auto"));
            super.onCreate(savedInstanceState);

            // The config is read before setContentView, so skipping the splash never inflates the
            // layout. startMainActivity also finishes this activity.
            if (!showSplash) {
                startMainActivity();
                return;
            }

            setContentView(R.layout.activity_splash);

            // Initialize views
            initViews();

            // Start entry animations
            startEntryAnimations();

            // Start loading sequence
            try {
                // Steps start at 1500, 2300, 3100 and 3900 ms, each 800 ms apart. With the default
                // 4000 ms timeout all four steps appear. A shorter configured timeout leaves
                // MainActivity to start mid-sequence.
                splashHandler = new Handler(Looper.getMainLooper());
                splashHandler.postDelayed(() -> {
                    updateLoadingStep(INITIAL_STEP_INDEX); // This will automatically go through all steps
                }, 1500L); // Start after entrance animation
            } catch (Exception e) {
                Log.e("SplashActivity", "Error starting loading sequence", e);
            }

            // Always set timeout to go to main activity, on the same handler as the steps so that
            // onDestroy removes both
            if (splashHandler == null) {
                splashHandler = new Handler(Looper.getMainLooper());
            }
            // Navigation depends only on this timeout and not on the loading steps finishing. A
            // zero or negative value posts the handover to run as soon as the looper is free.
            splashHandler.postDelayed(() -> startMainActivity(), splashTimeoutMs);

        } catch (Exception e) {
            // Any failure before the timeout is posted would otherwise leave the user on a blank
            // splash.
            Log.e("SplashActivity", "Error in SplashActivity onCreate", e);
            // If anything goes wrong, immediately go to MainActivity
            startMainActivity();
        }
    }

    public final void initViews() {
        try {
            logoImage = findViewById(R.id.logo_image);

            appNameText = findViewById(R.id.app_name);
            loadingProgress = findViewById(R.id.loading_progress);
            loadingStatusText = findViewById(R.id.loading_status);
            loadingDescriptionText = findViewById(R.id.loading_description);
            lottieAnimation = findViewById(R.id.lottie_animation);

            // Initialize step indicators
            stepIndicators = new View[4];
            // The four indicators match the four entries in statusMessages. Missing views stay
            // null and updateLoadingStep skips them.
            stepIndicators[0] = findViewById(R.id.step_1);
            stepIndicators[1] = findViewById(R.id.step_2);
            stepIndicators[2] = findViewById(R.id.step_3);
            stepIndicators[3] = findViewById(R.id.step_4);

            // Apply splash configuration
            applySplashType();
            
            // Apply theme colors based on dark/light mode
            applyThemeColors();

            // Basic validation - if critical views are missing, just log warning but don't crash
            if (logoImage == null || appNameText == null) {
                Log.w("SplashActivity", "Some splash views not found - using basic splash");
            }

        } catch (Exception e) {
            Log.e("SplashActivity", "Error initializing splash views", e);
            // Don't crash, just continue with whatever views we have
        }
    }

    public final void applyThemeColors() {
        try {
            // Apply theme to app name text
            if (appNameText != null) {
                appNameText.setTextColor(themeManager.isDarkMode() ? 
                    Color.parseColor("#FFFFFF") : // White text for dark mode
                    Color.parseColor("#000000")   // Black text for light mode
                );
            }
            
            // Apply theme to loading status text
            if (loadingStatusText != null) {
                loadingStatusText.setTextColor(themeManager.isDarkMode() ? 
                    Color.parseColor("#FFFFFF") : // White text for dark mode
                    Color.parseColor("#000000")   // Black text for light mode
                );
            }
            
            // Apply theme to loading description text
            if (loadingDescriptionText != null) {
                loadingDescriptionText.setTextColor(themeManager.isDarkMode() ? 
                    Color.parseColor("#B3FFFFFF") : // 70% white for dark mode
                    Color.parseColor("#8A000000")   // 54% black for light mode
                );
            }
            
            // Apply theme to progress bar
            if (loadingProgress != null) {
                loadingProgress.getIndeterminateDrawable().setTint(themeManager.getPrimaryColor());
            }
            
        } catch (Exception e) {
            Log.e("SplashActivity", "Error applying theme to views", e);
            // Don't crash on theme application failure
        }
    }

    public final void loadSplashConfig() {
        try {
            // Get config directly from storage
            SharedPreferences sharedPref = getSharedPreferences("app_config_cache", Context.MODE_PRIVATE);
            // A missing key parses as an empty object, so optJSONObject returns null and every
            // default is kept. Malformed JSON throws and also keeps the defaults.
            String cachedConfigString = sharedPref.getString("config_data", "{}");
            JSONObject config = new JSONObject(cachedConfigString);
            
            // Extract app_settings - if there's an error, we'll catch it and use defaults
            JSONObject appSettings = config.optJSONObject("app_settings");
            if (appSettings != null) {
                // Values assigned before a later exception in this block remain in effect, because
                // the catch does not reset them.
                showSplash = appSettings.optBoolean("show_splash", true);
                splashType = appSettings.optString("splash_type", "static");
                splashLottieUrl = appSettings.optString("splash_lottie", "");
                splashTimeoutMs = appSettings.optInt("splash_timeout_ms", 4000);
                
                // Initialize theme manager with config
                themeManager.applyConfig(config);
                splashSettings.loadSettings(appSettings);
            }
        } catch (Exception e) {
            // If any error occurs, the default values set before are kept
            Log.e("SplashActivity", "Error loading splash configuration, using defaults", e);
        }
    }

    public final void setupLottieSplash() {
        try {
            if (lottieAnimation != null) {
                lottieAnimation.setVisibility(View.VISIBLE);
                
                // Try to load remote Lottie
                if (splashLottieUrl != null && !splashLottieUrl.isEmpty()) {
                    // Loading from the URL is asynchronous. The static logo is hidden below
                    // regardless of whether the download succeeds.
                    lottieAnimation.setAnimationFromUrl(splashLottieUrl);
                } else {
                    // Fallback to default Lottie from assets
                    try {
                        lottieAnimation.setAnimation("splash_animation.json");
                    } catch (Exception e) {
                        Log.w("SplashActivity", "No default Lottie animation found, showing static splash");
                        showStaticSplash();
                        return;
                    }
                }
                
                lottieAnimation.setRepeatCount(LottieDrawable.INFINITE);
                lottieAnimation.playAnimation();
                
                // Hide static logo
                if (logoImage != null) {
                    logoImage.setVisibility(View.GONE);
                }
            } else {
                Log.w("SplashActivity", "Lottie view not found in layout, using static splash");
                showStaticSplash();
            }
        } catch (Exception e) {
            Log.e("SplashActivity", "Error setting up Lottie splash, falling back to static", e);
            showStaticSplash();
        }
    }

    public final void applySplashType() {
        try {
            // Matching is case-insensitive, and any unrecognized value shows the static splash.
            switch (splashType.toLowerCase()) {
                case "lottie":
                    setupLottieSplash();
                    break;

                // Only the logo and Lottie view are hidden. The progress bar, texts and step
                // indicators stay visible.
                case "none":
                    try {
                        // Hide all splash elements
                        if (logoImage != null) logoImage.setVisibility(View.GONE);
                        if (lottieAnimation != null) lottieAnimation.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Log.e("SplashActivity", "Error hiding splash elements", e);
                    }
                    break;

                case "static":
                default:
                    showStaticSplash();
                    break;
            }
        } catch (Exception e) {
            Log.e("SplashActivity", "Error setting up splash type, using static", e);
            showStaticSplash(); // Fallback to static splash
        }
    }

    public final void showStaticSplash() {
        try {
            if (logoImage != null) {
                logoImage.setVisibility(View.VISIBLE);
            }
            if (lottieAnimation != null) {
                lottieAnimation.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("SplashActivity", "Error setting up static splash", e);
        }
    }

    public final void startMainActivity() {
        try {
            Intent intent = new Intent(this, MainActivity.class);

            // Pass along any extras from the splash activity intent
            if (getIntent().getExtras() != null) {
                // Launch extras are copied so MainActivity receives the same payload that started
                // the app.
                intent.putExtras(getIntent().getExtras());
            }

            startActivity(intent);
            // finish removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish(); // Close splash activity
        } catch (Exception e) {
            Log.e("SplashActivity", "Error starting MainActivity", e);
        }
    }

    public final void startEntryAnimations() {
        try {
            // Logo animation
            if (logoImage != null) {
                Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                fadeIn.setDuration(1000);
                logoImage.startAnimation(fadeIn);
            }

            // App name animation
            if (appNameText != null) {
                Animation slideIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
                slideIn.setDuration(800);
                slideIn.setStartOffset(500);
                appNameText.startAnimation(slideIn);
            }

            // Loading section animation
            if (loadingProgress != null) {
                Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                fadeIn.setDuration(600);
                fadeIn.setStartOffset(1200);
                loadingProgress.startAnimation(fadeIn);
            }
        } catch (Exception e) {
            Log.e("SplashActivity", "Error starting splash animations", e);
        }
    }

    public final void updateLoadingStep(int step) {
        // step indexes both message arrays, so they must stay the same length.
        if (step >= statusMessages.length) return;

        try {
            // Update text
            if (loadingStatusText != null) {
                loadingStatusText.setText(statusMessages[step]);
            }

            if (loadingDescriptionText != null) {
                loadingDescriptionText.setText(descriptionMessages[step]);
            }

            // Update progress indicators
            try {
                if (stepIndicators != null) {
                    for (int i = 0; i < stepIndicators.length; i++) {
                        if (stepIndicators[i] != null) {
                            // Indicators up to and including the current step are active. For
                            // example, step 2 activates indicators 0, 1 and 2.
                            if (i <= step) {
                                stepIndicators[i].setBackgroundResource(R.drawable.loading_step_active);
                            } else {
                                stepIndicators[i].setBackgroundResource(R.drawable.loading_step_inactive);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("SplashActivity", "Error updating step indicators", e);
            }

            // Schedule next step
            if (step < statusMessages.length - 1) {
                // Each step schedules the next through the current splashHandler. The chain stops
                // after index 3.
                splashHandler.postDelayed(() -> {
                    updateLoadingStep(step + 1);
                }, STEP_DELAY);
            }
        } catch (Exception e) {
            Log.e("SplashActivity", "Error updating loading step", e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clean up handler
        if (splashHandler != null) {
            // A null token removes every pending runnable and message posted through this Handler
            // instance.
            splashHandler.removeCallbacksAndMessages(null);
        }
    }
}
