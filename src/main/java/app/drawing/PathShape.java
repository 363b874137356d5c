/*
 * A shape whose rows are path strings turned into android Path objects, each drawn stroked or
 * filled depending on strokeWidth.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Each row is one path string, parsed by SvgPathParser.
 */
public class PathShape extends Shape {

    Path[] paths;

    @Override
    public void parseRow(int i, String[] tokens) {
        Path path = SvgPathParser.toPath(tokens[0]);
        this.paths[i] = path;
    }

    @Override
    public void allocate() {
        this.paths = new Path[this.count];
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // stroked paths use the line color, filled ones the fill color
        Integer color;
        if ((this.strokeWidth != null) && (this.strokeWidth > 0.0f)) {
            color = this.color;
        } else {
            if (this.fillColor == null) {
                // A missing fill becomes 0, a fully transparent color, and is stored on the shape
                // so later draws reuse it.
                this.fillColor = 0;
            }
            color = this.fillColor;
        }
        this.drawWithColor(canvas, paint, color);
    }

    @Override
    public void drawWithColor(Canvas canvas, Paint paint, int color) {
        // This is the same strokeWidth test as in draw, so the color chosen there matches the
        // style chosen here; without a positive width the path is filled and no stroke width is
        // set.
        if ((this.strokeWidth != null) && (this.strokeWidth > 0.0f)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(this.strokeWidth);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(color);

        for (int i = 0; i < this.count; i++) {
            canvas.drawPath(this.paths[i], paint);
        }
    }
}
