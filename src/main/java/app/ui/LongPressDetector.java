/*
 * Detects a long press on a view from its touch stream and, while the press lasts, shows a
 * magnifier popup that follows the finger. A down event schedules a runnable after the system
 * long-press timeout. Moving beyond touch slop, lifting, cancelling or any other action before it
 * fires unschedules it. Once it fires, later moves stop the parent from intercepting and move the
 * magnifier, and up or cancel dismisses it. onTouchEvent returns true only for events it consumes
 * during a long press.
 */
package app.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongPressDetector {


    /**
     * Created on the thread that builds the detector, so the long-press runnable runs on that
     * thread's looper.
     */
    final Handler handler = new Handler();

    // MARK: Properties
    private View view;
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            startLongPress();
        }
    };
    private boolean longPressed = false;
    private MotionEvent downEvent = null;
    private MotionEvent lastEvent = null;

    private MagnifierPopup magnifier = null;

    /**
     * touchSlop is the device's scaled distance in pixels that a finger may drift before the
     * gesture counts as a move.
     */
    private final int touchSlop;
    private final int longPressTimeout;

    // MARK: - Lifecycle

    public LongPressDetector(View view) {
        this.view = view;
        ViewConfiguration config = ViewConfiguration.get(view.getContext());
        touchSlop = config.getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Uses raw screen coordinates, and a drift above touchSlop on either axis counts as a move.
     * With a slop of 24, a 30 px shift in x alone is enough.
     */
    protected boolean isMoved() {
        return (int) Math.abs(downEvent.getRawX() - lastEvent.getRawX()) > touchSlop ||
               (int) Math.abs(downEvent.getRawY() - lastEvent.getRawY()) > touchSlop;
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    // MARK: - Magnifier

    public void updateMagnifier() {
        magnifier.update(downEvent.getRawX(), downEvent.getRawY());
    }

    public boolean onTouchEvent(MotionEvent event) {

        // On down a copy of the event is kept in lastEvent and on move in downEvent, so the names
        // are swapped relative to use. Copies, because the system recycles the events it passes.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastEvent = MotionEvent.obtain(event);
            handler.postDelayed(longPressRunnable, longPressTimeout);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            downEvent = MotionEvent.obtain(event);
            if (longPressed) {
                // Stops the parent from intercepting the following moves while the magnifier
                // tracks the finger.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                updateMagnifier();
                return true;
            } else if (isMoved()) {
                handler.removeCallbacks(longPressRunnable);
            } else {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
            event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(longPressRunnable);
            if (longPressed) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
                stopLongPress();
                return true;
            } else {
                return false;
            }
        } else {
            // Any other action cancels the pending long press. This includes a second pointer
            // going down, because getAction keeps the pointer index bits and so matches none of
            // the cases above.
            handler.removeCallbacks(longPressRunnable);
        }
        return false;
    }

    public void startLongPress() {
        longPressed = true;
        magnifier = new MagnifierPopup(view.getContext());
        magnifier.show(view);
        // Starts the magnifier at the down position, since no move may have arrived yet.
        downEvent = lastEvent;
        updateMagnifier();
    }

    /**
     * Called only on up or cancel during a long press, when startLongPress has already created the
     * magnifier.
     */
    public void stopLongPress() {
        longPressed = false;
        magnifier.dismiss();
    }


}
