/*
 * Loads both drawables once, when the class is first used, so the application context must be
 * available by then; every caller gets the same two Drawable objects.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionFlashApplication;

/**
 * Mode icons of the card's bottom bar: primary for the figure stages, secondary for Examples.
 */
public abstract class Icons {

    public static final Drawable primaryIcon = ReactionFlashApplication.getAppContext().getDrawable(R.drawable.icon_menu_reaction);
    public static final Drawable secondaryIcon = ReactionFlashApplication.getAppContext().getDrawable(R.drawable.icon_menu_examples);

}
