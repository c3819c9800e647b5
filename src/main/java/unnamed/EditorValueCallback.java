/*
 * Receives the result of a JavaScript evaluation, stores it under user_data in the editor it was
 * given, then applies that editor asynchronously together with any edits already queued on it.
 */
package unnamed;

import android.content.SharedPreferences;
import android.webkit.ValueCallback;

/**
 * Stores the page's localStorage user_data and applies the login editor.
 */
public final class EditorValueCallback implements ValueCallback<String> {
    public final SharedPreferences.Editor editor;

    public EditorValueCallback(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onReceiveValue(String value) {
        // A null result is stored as an empty string.
        this.editor.putString("user_data", value != null ? value : "");
        this.editor.apply();
    }
}
