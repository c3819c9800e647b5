/*
 * Keeps theme settings in theme_prefs. applyConfig copies theme_mode and primary_color from a
 * config's app_settings into them, and isDarkMode and getPrimaryColor read them back with
 * fallbacks. applyThemeMode is separate and sets AppCompat's process-wide night mode from a mode
 * string. The singleton holds the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatDelegate;

import org.json.JSONObject;

/**
 * Theme mode ("dark", "light" or "auto") and primary colour, kept in preferences and taken from
 * the config's app_settings.
 */
public final class ThemeManager {
    public static ThemeManager instance;
    public final Context context;
    public final SharedPreferences prefs;

    public ThemeManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void applyThemeMode(String mode) {
        // Any value other than dark or light, including null and auto, follows the system.
        if ("dark".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if ("light".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    public final boolean isDarkMode() {
        String mode = this.prefs.getString("theme_mode", "auto");
        if ("dark".equals(mode)) {
            return true;
        }
        if ("light".equals(mode)) {
            return false;
        }
        // In auto mode the answer comes from the current configuration's night bits; for example,
        // a uiMode with UI_MODE_NIGHT_YES set gives true.
        int nightMode = this.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public final int getPrimaryColor() {
        try {
            // A stored value that Color.parseColor rejects, such as a malformed string, falls back
            // to the default colour instead of throwing.
            return Color.parseColor(this.prefs.getString("primary_color", "#3F51B5"));
        } catch (IllegalArgumentException e) {
            return Color.parseColor("#3F51B5");
        }
    }

    public final void applyConfig(JSONObject config) {
        JSONObject settings = config.optJSONObject("app_settings");
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        // Keys absent from app_settings leave the stored value unchanged, so a config can set just
        // one of them.
        if (settings.has("theme_mode")) {
            editor.putString("theme_mode", settings.optString("theme_mode"));
        }
        if (settings.has("primary_color")) {
            editor.putString("primary_color", settings.optString("primary_color"));
        }
        // apply writes to disk asynchronously, but later reads in this process see the new values
        // at once.
        editor.apply();
    }
}
