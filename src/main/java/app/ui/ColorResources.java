/*
 * Looks up colours through the application context and picks one of five filter colours by the
 * filter's enum position; the alpha and highlight methods only change which colour or transparency
 * comes back.
 */
package app.ui;

import app.drawing.ReactionFilter;

import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionFlashApplication;

/**
 * Colours of the app's resources, and the status colour of each progress filter.
 */
public abstract class ColorResources {

    /**
     * Entries follow ReactionFilter's ordinal order, FilterOff first, so adding or reordering a
     * filter needs the same change here.
     */
    private static final int[] filterColors = {
            R.color.filter_off,
            R.color.filter_unread,
            R.color.filter_untested,
            R.color.filter_unmastered,
            R.color.filter_mastered
    };

    public static int getColor(int id) {
        return ReactionFlashApplication.getAppContext().getColor(id);
    }

    public static int getFilterColor(ReactionFilter filter) {
        return getColor(filterColors[filter.ordinal()]);
    }

    /**
     * With alpha the colour is drawn half transparent.
     */
    public static int getFilterColorWithAlpha(ReactionFilter filter, Boolean alpha) {
        int color = getFilterColor(filter);
        // Keeps the RGB bits and sets alpha to 0x80 (128 of 255), e.g. 0xFF336699 becomes
        // 0x80336699; alpha is unboxed, so it must not be null.
        return alpha ? (color & 0x00FFFFFF) | 0x80000000 : color;
    }

    public static int getHighlightColor(Boolean enabled) {
        return getColor(enabled ? R.color.highlight : R.color.disabled);
    }

    public static int getDefaultColor() {
        return getColor(R.color.TitleDefault);
    }
}
