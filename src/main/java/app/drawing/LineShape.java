/*
 * A shape whose rows are line segments of four base-36 coordinates each, kept in one flat array in
 * the x0, y0, x1, y1 layout that Canvas.drawLines expects.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LineShape extends Shape {

    float[] coords;

    @Override
    public void parseRow(int index, String[] tokens) {
        int numFields = this.getFieldCount();
        for (int i = 0; i < numFields; ++i) {
            // Row index owns coords[index*4] through coords[index*4+3]; for example, row 1 fills
            // slots 4 to 7.
            this.coords[index * 4 + i] = CoordParser.parseCoord(tokens[i]);
        }
    }

    @Override
    public void allocate() {
        this.coords = new float[this.count * this.getFieldCount()];
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        this.drawWithColor(canvas, paint, this.color);
    }

    @Override
    public void drawWithColor(Canvas canvas, Paint paint, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setColor(color);
        // drawLines takes four floats per segment, so this single call draws every row.
        canvas.drawLines(this.coords, paint);
    }

    @Override
    public int getFieldCount() {
        return 4;
    }

}
