/*
 * ViewPager whose enabled flag only gates swiping: while it is false, touch events are neither
 * intercepted nor handled, so the user cannot change pages by touch.
 */
package ch.miledex.reactionflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CardPager extends ViewPager {
    private boolean swipeEnabled = true;

    @Override
    public boolean isEnabled() {
        return swipeEnabled;
    }

    public CardPager(Context context, AttributeSet att)
    {
        super(context,att);
    }

    @Override
    public void setEnabled(boolean status) {
        // super.setEnabled is not called, so the view's own enabled state stays unchanged and only
        // swiping is affected.
        swipeEnabled = status;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false lets touches reach the child views instead of the pager.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
