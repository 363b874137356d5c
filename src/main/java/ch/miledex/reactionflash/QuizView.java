/*
 * Linear layout that feeds every touch event it sees to a LongPressDetector. It takes over a
 * gesture from its children only once the detector reports a long press.
 */
package ch.miledex.reactionflash;

import app.ui.LongPressDetector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class QuizView extends LinearLayout {
    protected LongPressDetector touchHelper = new LongPressDetector(this);

    public QuizView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fed here too, so the detector tracks the gesture while a child is still handling it.
        touchHelper.onTouchEvent(ev);

        return touchHelper.isLongPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchHelper.onTouchEvent(ev);

        // Returns true so the rest of the gesture keeps reaching this view.
        return true;
    }

}
