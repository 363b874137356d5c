/*
 * Shows a small untitled, undimmed, transparent dialog holding a magnifier view, and moves it
 * relative to a screen point. show opens the dialog and gives it the view to magnify. update then
 * moves the window and passes the point to the magnifier in that view's own coordinates, so show
 * must come before update.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ch.miledex.reactionflash.MagnifierView;
import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionFlashApplication;

public class MagnifierPopup {

    // MARK: Static
    public static int dpToPx(int dp) {
        return Math.round(dp * ReactionFlashApplication.getInstance().getResources().getDisplayMetrics().density);
    }

    // MARK: Instance
    private Dialog dialog = null;
    private MagnifierView magnifierView = null;
    private final int size = MagnifierPopup.dpToPx(140);

    public MagnifierPopup(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_magnify);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Top-left gravity makes the x and y that moveTo sets count as offsets from the top-left
        // corner.
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public MagnifierView getMagnifierView() {
        // Looked up once from the dialog content and then cached.
        if (magnifierView == null) {
            magnifierView = (MagnifierView) dialog.findViewById(R.id.figureSearch);
        }
        return magnifierView;
    }

    public void moveTo(float x, float y) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Shifts the window left by half of size and up by a full size. With size 280, a point at
        // (500, 800) puts the window at (360, 520).
        wlp.x = (int) x - size / 2;
        wlp.y = (int) y - size;
        window.setAttributes(wlp);
    }
    public void update(float x, float y) {
        moveTo(x, y);
        setTouchPoint(x, y);
    }

    public void setTouchPoint(float x, float y) {
        // Turns raw screen coordinates into the magnified view's own coordinates by subtracting
        // that view's position on screen.
        int[] loc = new int[2];
        getMagnifierView().getViewToMagnify().getLocationOnScreen(loc);
        PointF touchPoint = new PointF(x - loc[0], y - loc[1]);
        getMagnifierView().setTouchPoint(touchPoint);
    }

    public void setViewToMagnify(View viewToMagnify) {
        getMagnifierView().setViewToMagnify(viewToMagnify);
    }

    public void show(View view) {
        dialog.show();
        setViewToMagnify(view);
    }
}
