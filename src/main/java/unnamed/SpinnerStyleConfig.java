/*
 * Mutable style holder; text starts empty rather than null, so getText returns a non-null value
 * until something assigns null.
 */
package unnamed;

import android.content.res.ColorStateList;

/**
 * Style of a spinner-like field: its text colour, background colour and current text.
 */
public final class SpinnerStyleConfig {
    public ColorStateList textColor;
    public int backgroundColor;
    public CharSequence text = "";

    public final CharSequence getText() {
        return this.text;
    }
}
