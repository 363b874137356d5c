/*
 * Shows a circular, magnified copy of another view around a touch point. Each draw fills and
 * outlines a circle and clips to it. It then scales by magnification and shifts so the touch point
 * lands at the circle's centre before drawing the other view. Both setters invalidate, and both
 * values must be set before the first draw.
 */
package ch.miledex.reactionflash;

import app.ui.ColorResources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MagnifierView extends LinearLayout
{
  /**
   * Shared by every instance, as are the paints and the clip path.
   */
  static float magnification = 2.0f;
  private static Paint fillPaint;
  private static Paint strokePaint;
  private static Path clipPath;
  private View viewToMagnify;
  private PointF touchPoint;

  /**
   * Built from the size of the first instance drawn and reused afterwards, even if sizes change.
   */
  private Path buildClipPath()
  {
    if (clipPath == null)
    {
      clipPath = new Path();
      int x = getWidth()/2;
      int y = getHeight()/2;
      clipPath.addCircle(x, y, getWidth()/2, Path.Direction.CCW);
    }
    return clipPath;
  }

  private void initPaints()
  {
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(ColorResources.getColor(R.color.backgroundColor));

    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(Color.LTGRAY);
    strokePaint.setStrokeWidth(2.0f);

    setBackgroundColor(Color.TRANSPARENT);
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  public MagnifierView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPaints();
  }

  public View getViewToMagnify()
  { return viewToMagnify;}

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    canvas.drawPath(buildClipPath(), fillPaint);
    canvas.drawPath(buildClipPath(), strokePaint);

    // From API 26 the one-argument form, which intersects, is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      canvas.clipPath(buildClipPath());
    else
      canvas.clipPath(buildClipPath(), Region.Op.REPLACE);

    // A 200-wide magnifier at 2× shows 100 source pixels, so a touch at (300, 400) spans 250..350
    // across the view with 300 at its centre.
    float www = (getWidth() / (2.0f * magnification));
    float left = touchPoint.x - www;
    float top = touchPoint.y - www;
    canvas.scale(magnification, magnification);
    canvas.translate(-left, -top);
    viewToMagnify.draw(canvas);
  }

  public void setTouchPoint(PointF value)
  {
    touchPoint = value;
    invalidate();
  }

  public void setViewToMagnify(View value)
  {
    viewToMagnify = value;
    invalidate();
  }
}
