/*
 * Image button whose look follows its selected state. When selected, it draws a rounded rectangle
 * filled with the background tint and a white icon. When not selected, the background is
 * transparent and the icon uses the tint color. Each setter stores its color and redraws at once.
 */
package ch.miledex.reactionflash;

import app.ui.ColorResources;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class ToggleImageButton extends AppCompatImageButton {
    private int tintColor = Color.GRAY;
    private int backgroundTintColor = Color.GRAY;

    private void initColors() {
        // The gray defaults are replaced by ColorResources' default color during construction.
        tintColor = ColorResources.getDefaultColor();
        backgroundTintColor = ColorResources.getDefaultColor();
    }

    private void updateAppearance() {
        int color;

        if (isSelected()) {
            ReactionFlashApplication app = ReactionFlashApplication.getInstance();
            GradientDrawable drawable = new GradientDrawable();
            // The 8 dp width is used both as a transparent stroke, which insets the visible fill,
            // and as the corner radius.
            int strokeWidth = app.dpToPx(8);

            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(backgroundTintColor);

            drawable.setStroke(strokeWidth, Color.TRANSPARENT);

            drawable.setCornerRadius(strokeWidth);

            setBackground(drawable);
            color = Color.WHITE;
        }
        else {
            setBackground(null);

            setBackgroundColor(Color.TRANSPARENT);
            color = tintColor;
        }

        // SRC_IN recolors every opaque pixel of the icon and keeps its alpha.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public void setBackgroundTintColor(int color) {
        backgroundTintColor = color;
        updateAppearance();
    }

    @Override
    public void setSelected(boolean selected) {
        // Super is called first so isSelected already reports the new state when the appearance is
        // recomputed.
        super.setSelected(selected);
        updateAppearance();
    }

    public void setTintColor(int color) {
        tintColor = color;
        updateAppearance();
    }

}
