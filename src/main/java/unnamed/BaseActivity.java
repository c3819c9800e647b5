package unnamed;

import androidx.activity.ComponentActivity;

/**
 * Base of the app's activities: gives them the back-press dispatcher and activity-result launchers.
 */
public class BaseActivity extends ComponentActivity {
}
