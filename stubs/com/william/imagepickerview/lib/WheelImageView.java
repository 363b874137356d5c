// A stand-in for the wheel picker library's WheelImageView (com.william.imagepickerview), not served here.
package com.william.imagepickerview.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Vertical wheel that draws its adapter's item views (already laid out by the adapter's owner)
 * with the selected item in the middle between two divider lines; a drag or fling turns it. It
 * wraps around: above item 0 comes the last item.
 */
public class WheelImageView extends View {

    private BaseAdapter adapter;
    private final Paint divider = new Paint();
    private final GestureDetector detector;
    private ValueAnimator animator;
    /** Scroll position in items, shown in the middle; target is where it settles. */
    private float pos, target;
    private boolean flung;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public WheelImageView(Context context) {
        this(context, null);
    }

    public WheelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        divider.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        divider.setColor(0xFF888888);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (Math.abs(dy) > Math.abs(dx) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pos += dy / itemHeight();
                target = pos;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                flung = true;
                moveTo(Math.round(pos - vy * 0.25f / itemHeight()), 400);
                return true;
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        stop();
        pos = target = 0;
        invalidate();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setDividerColor(int color) {
        divider.setColor(color);
        invalidate();
    }

    /** The selected index, 0 with no items; during a turn, the item it settles on. */
    public int getCurrentItem() {
        int n = count();
        return n == 0 ? 0 : Math.floorMod(Math.round(target), n);
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Selects index at once; animated, the wheel visibly turns the short way to it. */
    public void setCurrentItem(int index, boolean animated) {
        int n = count();
        if (n == 0) {
            return;
        }
        int from = Math.round(target);
        int step = Math.floorMod(index - from, n);
        if (step > n / 2) {
            step -= n;
        }
        if (animated) {
            moveTo(from + step, 300);
        } else {
            stop();
            pos = target = from + step;
            invalidate();
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private View item(int i) {
        return adapter.getView(Math.floorMod(i, count()), null, null);
    }

    private float itemHeight() {
        int h = count() > 0 ? item(0).getHeight() : 0;
        return h > 0 ? h : Math.max(1, getHeight() / 3f);
    }

    private void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void moveTo(int to, long ms) {
        stop();
        target = to;
        animator = ValueAnimator.ofFloat(pos, to).setDuration(ms);
        animator.addUpdateListener(a -> {
            pos = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (count() == 0) {
            return false;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stop();
            target = pos;
            flung = false;
        }
        detector.onTouchEvent(e);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            moveTo(Math.round(pos), 150);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ih = itemHeight(), mid = getHeight() / 2f;
        if (count() > 0) {
            int first = (int) Math.floor(pos - mid / ih) - 1, last = (int) Math.ceil(pos + mid / ih) + 1;
            for (int i = first; i <= last; i++) {
                View v = item(i);
                canvas.save();
                canvas.translate((getWidth() - v.getWidth()) / 2f, mid + (i - pos - 0.5f) * ih);
                v.draw(canvas);
                canvas.restore();
            }
        }
        canvas.drawLine(0, mid - ih / 2, getWidth(), mid - ih / 2, divider);
        canvas.drawLine(0, mid + ih / 2, getWidth(), mid + ih / 2, divider);
    }
}
