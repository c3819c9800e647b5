/*
 * Adapter that gives a highlight background to the row whose text matches the config's current
 * text and clears the background of every other row. updateColorStates derives a ripple from the
 * text color's pressed color and a tint list that layers the text color's selected and hovered
 * colors over the background color, and getView uses both when building each row. The constructor
 * computes them once, so later config changes need another updateColorStates call.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public final class StyledArrayAdapter extends ArrayAdapter {
    public ColorStateList rippleColor;
    public ColorStateList tintList;
    public final SpinnerStyleConfig styleConfig;

    public StyledArrayAdapter(SpinnerStyleConfig styleConfig, Context context, int resource, String[] items) {
        super(context, resource, items);
        this.styleConfig = styleConfig;
        updateColorStates();
    }

    public final void updateColorStates() {
        SpinnerStyleConfig styleConfig = this.styleConfig;
        ColorStateList colorStateList = null;
        if (styleConfig.textColor != null) {
            int pressedColor = styleConfig.textColor.getColorForState(new int[]{android.R.attr.state_pressed}, 0);
            // Pressed rows ripple in the text color's pressed color, other states use 0
            // (transparent); getColorForState also falls back to 0 when no state matches.
            rippleColor = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]}, new int[]{pressedColor, 0});
        } else {
            rippleColor = null;
        }
        if (styleConfig.backgroundColor != 0) {
            if (styleConfig.textColor != null) {
                // A negative attribute means the state must be absent, so these entries apply to
                // selected or hovered rows that are not pressed.
                int selectedColor = styleConfig.textColor.getColorForState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, 0);
                int hoveredColor = styleConfig.textColor.getColorForState(new int[]{android.R.attr.state_hovered, -android.R.attr.state_pressed}, 0);
                // compositeColors layers the state color over the background; for example 50%
                // black over opaque white gives a mid grey.
                int selectedTint = ColorUtils.compositeColors(selectedColor, styleConfig.backgroundColor);
                int hoveredTint = ColorUtils.compositeColors(hoveredColor, styleConfig.backgroundColor);
                colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, new int[]{android.R.attr.state_hovered, -android.R.attr.state_pressed}, new int[0]}, new int[]{selectedTint, hoveredTint, styleConfig.backgroundColor});
            }
        }
        // Stays null when the background color is 0 or the text color is null.
        tintList = colorStateList;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            SpinnerStyleConfig styleConfig = this.styleConfig;
            boolean contentEquals = styleConfig.getText().toString().contentEquals(textView.getText());
            Drawable drawable = null;
            // Only the matching row gets a fill, and only when a background color is set; without
            // a ripple the plain color fill is used untinted.
            if (contentEquals && styleConfig.backgroundColor != 0) {
                ColorDrawable colorDrawable = new ColorDrawable(styleConfig.backgroundColor);
                if (rippleColor != null) {
                    DrawableCompat.setTintList(colorDrawable, tintList);
                    drawable = new RippleDrawable(rippleColor, colorDrawable, null);
                } else {
                    drawable = colorDrawable;
                }
            }
            // Passing null clears a highlight left on a recycled view.
            ViewCompat.setBackground(textView, drawable);
        }
        return view;
    }
}
