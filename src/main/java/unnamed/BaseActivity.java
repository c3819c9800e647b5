package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: gives them the back-press dispatcher, activity-result launchers and
 * the day or night look of AppCompatDelegate's night mode.
 */
public class BaseActivity extends AppCompatActivity {
}
