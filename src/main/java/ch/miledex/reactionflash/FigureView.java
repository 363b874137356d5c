/*
 * Draws a Drawing scaled and centred inside a view and turns touches into delegate callbacks. One
 * effective scale drives the offset, coordinate conversion, scroll limits and drawing, so changing
 * figureScale or the view size moves all of them together. That scale is figureScale, multiplied
 * by the fit scale when scaled-to-fit is on. A pinch is previewed by scaling the root view, and on
 * release the final scale and focus are reported. Taps go straight to the delegate, and touches
 * the gesture detector leaves unhandled feed a long-press detector when magnifiable. Subclasses
 * change gesture handling by overriding the two listener factories.
 */
package ch.miledex.reactionflash;

import app.drawing.Drawing;

import app.ui.FigureDelegate;
import app.ui.LongPressDetector;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class FigureView extends View 
{
  /**
   * Live pinch factor, multiplied on each scale step and reset to 1 when the pinch ends.
   */
  public float zoom = 1.0f;
  /**
   * Zero draws the figure normally; any other value is passed to drawWithColor.
   */
  public int highlightIndex = 0;

  protected GestureDetector gestureDetector;
  protected LongPressDetector touchHandler;

  private Drawing figure;
  private float figureScale = 1.0f;
  private float minimumScale = 1.0f;
  private float maximumScale = 2.0f;
  private boolean scaledToFit = true;
  private Boolean magnifiable = true;

  private FigureDelegate delegate = null;
  public PointF focusPoint = new PointF(0.5f, 0.5f);
  private final Paint paint;
  /**
   * Shared by every instance and set once by loadTypeface.
   */
  private static Typeface typeface;
  private final ScaleGestureDetector scaleDetector;

  /**
   * Reports the fit scale times the accumulated zoom; e.g. fit 0.5 and a pinch totalling 3 reports
   * 1.5. This runs from a field initialiser, so an override runs before a subclass's own fields
   * are assigned.
   */
  protected ScaleGestureDetector.SimpleOnScaleGestureListener createScaleListener()
  {
    return new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
      private float startScale = 1.0f;

      public void applyZoom()
      {
        final View root = getRootView();
        root.setScaleX(zoom);
        root.setScaleY(zoom);
      }

      @Override
      public boolean onScale(ScaleGestureDetector detector)
      {
        zoom *= detector.getScaleFactor();
        applyZoom();
        return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector)
      {
        startScale = getFitScale();
        PointF screenPoint = new PointF(detector.getFocusX(), detector.getFocusY());
        // The focus is fixed at the start, so it names the figure point under the fingers before
        // the root view is rescaled.
        focusPoint = screenToFigure(screenPoint);
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector)
      {
        notifyPinch(startScale * zoom, focusPoint);
        // Resetting zoom and applying it again returns the root view to normal size; the reported
        // scale is left to the delegate.
        zoom = 1f;
        applyZoom();
      }
    };
  }

  protected GestureDetector.SimpleOnGestureListener createTapListener()
  {
    return new GestureDetector.SimpleOnGestureListener()
    {
      @Override
      public boolean onDoubleTap(MotionEvent me)
      {
        notifyZoom(0.0f);
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e)
      {
        notifyTap();
        return true;
      }
    };
  }

  /**
   * Field initialisers run before the constructor body, so the detectors built there receive
   * non-null listeners.
   */
  private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = createScaleListener();
  protected GestureDetector.SimpleOnGestureListener tapListener = createTapListener();

  public float getFigureHeight()
  { return figure.getStart().y * getEffectiveScale(); }

  public float getFigureWidth()
  { return figure.getStart().x * getEffectiveScale(); }

  /**
   * Picks the axis that limits the fit. With a 200×100 view and a 400×100 figure, the aspect 4
   * exceeds 2, so width limits and the result is 200/400 = 0.5. The getStart() point serves as the
   * figure's width and height. Before layout the ratio of 0 by 0 is NaN, the comparison is false
   * and the result is 0.
   */
  public float getFitScale()
  {
    float vw = getWidth();
    float vh = getHeight();
    float ar = figure.getStart().x / figure.getStart().y;
    boolean fit_horiz = (ar > vw / vh);
    return (fit_horiz) ? (vw / figure.getStart().x) : (vh / figure.getStart().y);
  }

  public void notifyZoom(float scale)
  {
    if (delegate != null)
      delegate.onScale(this, scale);
  }

  public void notifyPinch(float scale, PointF center)
  {
    if (delegate != null)
      delegate.onDrag(this, scale, center);
  }

  public void notifyDoubleTap()
  {
    if (delegate != null)
      delegate.onRelease(this);
  }

  public void notifyTap()
  {
    // A tap that ends a long press is not reported as a press.
    if (delegate != null)
      if (!touchHandler.isLongPressed())
        delegate.onPress(this);
  }

  public Drawing getFigure()
  { return figure; }

  public float getFigureScale()
  { return figureScale; }

  /**
   * Each offset is clamped at 0, so a figure larger than the view starts at its left or top edge
   * and the rest is reached by scrolling.
   */
  public PointF getFigureOffset()
  {
    float scale = getEffectiveScale();

    float fw = figure.getStart().x * scale;
    float fh = figure.getStart().y * scale;
    float offsetX = (getWidth() - fw) / 2;
    float offsetY = (getHeight() - fh) / 2;

    return new PointF(Math.max(0, offsetX), Math.max(0, offsetY));
  }

  public float getEffectiveScale()
  {
    float scale = figureScale;
    if (scaledToFit)
      scale *= getFitScale();
    return scale;
  }

  /**
   * Removes the offset, divides by the scale, subtracts the getEnd() origin and divides by the
   * figure size. E.g. scale 2, offset (10, 0), size (100, 50), origin (0, 0): (110, 50) gives (50,
   * 25), then (0.5, 0.5). figureToScreen is its inverse.
   */
  public PointF screenToFigure(PointF screenPoint)
  {
    float scale = getEffectiveScale();
    PointF offset = getFigureOffset();

    float x = (screenPoint.x - offset.x) / scale;
    float y = (screenPoint.y - offset.y) / scale;

    x -= figure.getEnd().x;
    y -= figure.getEnd().y;

    x /= figure.getStart().x;
    y /= figure.getStart().y;
    return new PointF(x, y);
  }

  public PointF figureToScreen(PointF figPoint)
  {
    float scale = getEffectiveScale();
    PointF offset = getFigureOffset();

    float x = offset.x + figure.getEnd().x * scale + scale*figPoint.x * figure.getStart().x;
    float y = offset.y + figure.getEnd().y * scale + scale*figPoint.y * figure.getStart().y;

    return new PointF(x, y);
  }

  public boolean isMagnifiable()
  { return magnifiable; }

  /**
   * The part of the scaled figure that overflows the view, never negative.
   */
  public int getMaxScrollX()
  { return Math.max(0, (int) getFigureWidth() - getWidth()); }

  public int getMaxScrollY()
  { return Math.max(0, (int) getFigureHeight() - getHeight()); }

  /**
   * A 200-wide view and x = 150 gives 50, then clamped to 0..getMaxScrollX().
   */
  public void scrollToCenter(int x, int y)
  {
    int sx = Math.max(0, Math.min(x - getWidth() / 2, getMaxScrollX()));
    int sy = Math.max(0, Math.min(y - getHeight() / 2, getMaxScrollY()));
    scrollTo(sx, sy);
  }

  public void setDelegate(FigureDelegate value)
  { delegate = value; }

  public void setFigure(Drawing value)
  {
    if (value != figure)
      figure = value;
  }

  public void setFigureScale(float value)
  { figureScale = value; }

  public void setMagnifiable(Boolean value)
  { magnifiable = value; }

  public void setMaximumScale(float value)
  { maximumScale = value; }

  public void setMinimumScale(float value)
  { minimumScale = value; }

  public void setScaledToFit(boolean value)
  { scaledToFit = value; }

  private static Typeface loadTypeface()
  {
    if (typeface == null)
    {
      AssetManager assets = ReactionFlashApplication.getAppContext().getAssets();
      typeface = Typeface.createFromAsset(assets, "fonts/Sans.ttf");
    }
    return typeface;
  }

  public FigureView(Context context)
  { this(context, null); }

  public FigureView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setBackgroundColor(0);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG 
                      | Paint.LINEAR_TEXT_FLAG 
                      | Paint.SUBPIXEL_TEXT_FLAG );

    paint.setTypeface(loadTypeface());
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    gestureDetector = new GestureDetector(context, tapListener);
    // Long presses are left to LongPressDetector.
    gestureDetector.setIsLongpressEnabled(false);

    scaleDetector = new ScaleGestureDetector(context, scaleListener);
    // With quick scale off, a double tap followed by a drag does not start a pinch.
    scaleDetector.setQuickScaleEnabled(false);
    touchHandler = new LongPressDetector(this);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    // With no figure the whole canvas is cleared to transparent.
    if (figure == null)
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    else
    {
      canvas.save();
      float scale = getEffectiveScale();
      PointF offset = getFigureOffset();
      // Both translations come before canvas.scale, so origin shift and centring are in view
      // pixels while drawing uses figure units; save and restore keep these transforms out of
      // later drawing.
      canvas.translate(scale*figure.getEnd().x, scale*figure.getEnd().y);
      canvas.translate(offset.x, offset.y);
      canvas.scale(scale, scale);

      if(highlightIndex != 0)
        figure.drawWithColor(canvas, paint,highlightIndex);
      else
        figure.draw(canvas, paint);
      canvas.restore();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // The scale detector sees every event, even those the gesture detector consumes.
    scaleDetector.onTouchEvent(event);
    if (!gestureDetector.onTouchEvent(event))
    {
      if (isMagnifiable())
        touchHandler.onTouchEvent(event);
    }
    // Returning true keeps the rest of each gesture coming to this view.
    return true;
  }
}
