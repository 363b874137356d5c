/*
 * Shows a drawing in a full-screen, untitled dialog with a scrollable figure view, and closes the
 * dialog when the figure is released. The first getFigureView call finds the view and posts
 * fitFigure, which sets the scale and its limits, scrolls to the offset and makes this object the
 * view's delegate. setOffset and setInitialScale therefore need to be called before that posted
 * step runs. A release dismisses the dialog through a Handler message rather than directly.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import app.drawing.Drawing;

import ch.miledex.reactionflash.FigureView;
import ch.miledex.reactionflash.FigureViewScrollable;
import ch.miledex.reactionflash.R;

public class FigureDialog implements FigureDelegate {

    // MARK: Properties
    private Dialog dialog = null;
    private FigureViewScrollable figureView = null;
    private PointF offset;
    /**
     * Defaults to 1.0, and fitFigure uses its computed fit scale only when this is 0.
     */
    private float initialScale = 1.0f;


    // MARK: - Lifecycle

    public FigureDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.figure_dialog);
    }

    /**
     * Compares the figure's start x to start y ratio with the view's width to height ratio, then
     * takes the scale from the width or the height. A 1000 × 500 view with start (200, 200) gives
     * 1 < 2, so scale = 1000 / 200 = 5 and the maximum scale is 10.
     */
    public void fitFigure() {
        float viewWidth = getFigureView().getWidth();
        float viewHeight = getFigureView().getHeight();
        float figureWidth = getFigureView().getFigure().getStart().x ;
        float figureHeight = getFigureView().getFigure().getStart().y;
        float scale;
        if ( figureWidth / figureHeight < viewWidth / viewHeight) {
            scale = (float) viewWidth / figureWidth;
        } else {
            scale = (float) viewHeight / figureHeight;
        }
        getFigureView().setScaledToFit(false);
        if (this.initialScale != 0) {
            getFigureView().setFigureScale(this.initialScale);
        } else {
            getFigureView().setFigureScale(scale);
        }

        getFigureView().setMinimumScale(0);
        getFigureView().setMaximumScale(scale * 2);
        // Converts the figure-space offset to screen coordinates and scrolls so that point sits at
        // the center.
        PointF point = getFigureView().figureToScreen(offset);
        float x = point.x;
        float y = point.y;
        getFigureView().scrollToCenter((int) x, (int) y);
        getFigureView().setDelegate(this);
        getFigureView().setMagnifiable(false);

        getFigureView().invalidate();
    }

    public FigureViewScrollable getFigureView() {
        // On the first call the view is looked up and fitFigure is posted, so it runs later on the
        // UI thread rather than inside this lookup. Later calls return the cached view and post
        // nothing.
        if (figureView == null) {
            figureView = dialog.findViewById(R.id.figureSearch);
            figureView.post(new Runnable() {
                        @Override
                        public void run() {
                            fitFigure();
                   }
                }
            );
        }
        return figureView;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    // MARK: - Dismiss
    private final int dismissWhat = 0;
    /**
     * This Handler is bound to the looper of the thread that built the dialog. A dismiss message
     * is handled on a later turn of that loop, after the release callback has returned.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dismissWhat) {
                dismissDialog();
            }
        }
    };

    public void sendDismiss() {
        android.os.Message msg = handler.obtainMessage();
        msg.what = dismissWhat;
        handler.sendMessage(msg);
    }


    // MARK: - Delegate
    // only a release does something: it dismisses the dialog

    public void onDrag(FigureView figureView, float scale, PointF center) {
        ;
    }

    public void onScale(FigureView figureView,  float scale) {
        ;
    }

    public void onPress(FigureView figureView) {
        ;
    }

    public void onRelease(FigureView figureView) {
        sendDismiss();

    }

    // MARK: - Actions

    public void setFigure(Drawing drawing) {
        getFigureView().setFigure(drawing);
    }

    public void setOffset(PointF offset) {
        this.offset = offset;
    }

    public void setInitialScale(float scale) {
        initialScale = scale;
    }

    public void show() {
        dialog.show();
    }

}
