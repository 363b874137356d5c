/*
 * A shape whose rows are circles: each row is three base-36 tokens (centre x, centre y, radius),
 * stored in parallel arrays sized by allocate and drawn as stroked outlines.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleShape extends Shape {

    float[] xs;
    float[] ys;
    float[] radii;

    @Override
    public void parseRow(int i, String[] tokens) {
        // Row i fills slot i of each array, so allocate must already have run with a count above
        // i.
        this.xs[i] = CoordParser.parseCoord(tokens[0]);
        this.ys[i] = CoordParser.parseCoord(tokens[1]);
        this.radii[i] = CoordParser.parseCoord(tokens[2]);
    }

    @Override
    public void allocate() {
        xs = new float[count];
        ys = new float[count];
        radii = new float[count];
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        this.drawWithColor(canvas, paint, this.color);
    }

    @Override
    public void drawWithColor(Canvas canvas, Paint paint, int color) {
        // Style, width and color are set on the shared Paint on every draw, which overwrites
        // whatever a previous shape left on it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(xs[i], ys[i], radii[i], paint);
        }
    }

    @Override
    public int getFieldCount() {
        return 3;
    }
}
