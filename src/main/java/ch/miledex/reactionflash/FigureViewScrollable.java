/*
 * Adds scroll-and-zoom handling to the figure view. A pinch changes the figure scale directly and
 * scrolls so the content under the fingers stays put. Drags and flings move the scroll position
 * through an OverScroller, and computeScroll applies its position each frame. Minimum and maximum
 * scale live here, in place of the base class's fields. A double tap, or a pinch ending below the
 * fit scale, is reported through notifyDoubleTap.
 */
package ch.miledex.reactionflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

public class FigureViewScrollable
  extends FigureView 
{
  @Override
  protected ScaleGestureDetector.SimpleOnScaleGestureListener createScaleListener()
  {
    return new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
      private float focusX = 0.0f;
      private float focusY = 0.0f;
      private float contentX = 0.0f;
      private float contentY = 0.0f;

      @Override
      public boolean onScale(ScaleGestureDetector detector)
      {
        float scale = getEffectiveScale() * detector.getScaleFactor();
        float mini = getMinimumScale();
        float maxi = getMaximumScale();
        // Clamps to between 0.9 × minimum and maximum; with both at their default 1.0 that is 0.9
        // to 1.0.
        scale = Math.max(0.9f*mini, Math.min(scale, maxi));
        float scaleBase = getEffectiveScale();

        if (scale != scaleBase)
        {
          setFigureScale(scale);
          // Puts the content point recorded at pinch start back under the focus: content x 100,
          // new scale 2 and focus 50 give 150, then clamped to the scroll range.
          int sx = (int) (contentX * getEffectiveScale() - focusX);
          int sy = (int) (contentY * getEffectiveScale() - focusY);
          sx = Math.max(0, Math.min(sx, getMaxScrollX()));
          sy = Math.max(0, Math.min(sy, getMaxScrollY()));
          scrollTo(sx, sy);
        }
        return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector)
      {
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();

        // The unscaled content coordinate under the fingers, counting the current scroll.
        contentX = (getScrollX() + focusX) / getEffectiveScale();
        contentY = (getScrollY() + focusY) / getEffectiveScale();

         return true;
       }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector)
      {
        if (getFigureScale() < getFitScale())
          notifyDoubleTap();
      }
    };
  }

  /**
   * Built during the base class's field initialisation, before scroller is assigned, so scroller
   * may be read only inside callbacks.
   */
  @Override
  protected GestureDetector.SimpleOnGestureListener createTapListener()
  { 
    return new GestureDetector.SimpleOnGestureListener()
    {
      @Override
      public boolean onDoubleTap(MotionEvent me)
      {
        notifyDoubleTap();
        return true;
      }

      @Override
      public boolean onDown(MotionEvent event)
      {
        // A touch down stops any fling in progress.
        scroller.forceFinished(true);
        ViewCompat.postInvalidateOnAnimation(FigureViewScrollable.this);
        return true;
      }

      @Override
      public boolean onFling(MotionEvent event1, MotionEvent event2, float vx, float vy)
      {
        scroller.forceFinished(true);
        // Velocity is negated because the scroll offset moves opposite to the finger; the fling is
        // bounded by the scroll range, with no overscroll.
        scroller.fling(getScrollX(), getScrollY(), (int) -vx, (int) -vy, 0, 
                       getMaxScrollX(), 0, getMaxScrollY(), 
                       0, 0);
        ViewCompat.postInvalidateOnAnimation(FigureViewScrollable.this);
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent event1, MotionEvent event2, float dx, float dy)
      {
        scroller.forceFinished(true);
        int sdx = (int) dx;  // deltaX
        int sdy = (int) dy;
        int sx = getScrollX() + sdx;
        int sy = getScrollY() + sdy;

        // Trims the step so the target stays inside 0..max: scroll 10 and dx -30 give -20, so sdx
        // becomes -10 and lands on 0.
        if(sx < 0 )
        { sdx -= sx;}
        else if(sx > getMaxScrollX())
        { sdx -= sx - getMaxScrollX();}

        if(sy < 0 )
        { sdy -= sy;}
        else if(sy > getMaxScrollY())
        { sdy -= sy - getMaxScrollY();}

        // A zero-duration scroll jumps the scroller to the target, which computeScroll then
        // applies.
        scroller.startScroll(getScrollX(), getScrollY(), sdx, sdy, 0);

        ViewCompat.postInvalidateOnAnimation(FigureViewScrollable.this);
        return true;
      }
    };
  }

  private final ScaleGestureDetector scaleDetector;
  private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = createScaleListener();
  private final OverScroller scroller;
  private float minimumScale = 1.0f;
  private float maximumScale = 1.0f;

  public float getMaximumScale()
  { return maximumScale;}

  /**
   * A minimum of zero or below means the fit scale.
   */
  public float getMinimumScale()
  { return(minimumScale > 0.0f) 
           ? minimumScale 
           : getFitScale();}

  public FigureViewScrollable(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    scaleDetector = new ScaleGestureDetector(context, scaleListener);
    scaleDetector.setQuickScaleEnabled(false);
    scroller = new OverScroller(context);
  }

  @Override
  public void computeScroll()
  {
    super.computeScroll();

    // While the scroller runs, its position is copied to the view; once idle, springBack pulls any
    // position outside the range back inside.
    if (scroller.computeScrollOffset())
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
    else 
      scroller.springBack(0, 0, 0, getMaxScrollX(), 0, getMaxScrollY());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    scaleDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

  @Override
  public void setMaximumScale(float value)
  { this.maximumScale = value;}

  @Override
  public void setMinimumScale(float value)
  { this.minimumScale = value;}
}
