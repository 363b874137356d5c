/*
 * A shape whose rows are text labels: an x and y in base-36 coordinates, the text itself and an
 * alignment code, drawn filled in the fill color at textSize.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextShape extends Shape {

    float[] xs;
    float[] ys;
    String[] texts;
    int[] aligns;

    @Override
    public void parseRow(int i, String[] tokens) {
        this.xs[i] = CoordParser.parseCoord(tokens[0]);
        this.ys[i] = CoordParser.parseCoord(tokens[1]);
        this.texts[i] = tokens[2];
        // Alignment is a decimal integer, not base-36.
        this.aligns[i] = Integer.parseInt(tokens[3]);
    }

    @Override
    public void allocate() {
        xs = new float[count];
        ys = new float[count];
        texts = new String[count];
        aligns = new int[count];
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Text is drawn in fillColor, not in color as the line and circle shapes are.
        this.drawWithColor(canvas, paint, this.fillColor);
    }

    @Override
    public void drawWithColor(Canvas canvas, Paint paint, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(textSize);
        for (int i = 0; i < count; i++) {
            String text = texts[i];
            float x = xs[i];
            float y = ys[i];
            int a = aligns[i];
            float xOffset;
            // The code says where x lies on the text: 0 at its left edge, 1 at its right edge, 2
            // at its centre, and any other code acts as 0. Example: a 40-pixel-wide text at x=100
            // with code 2 starts at 80.
            switch (a) {
                case 0:
                    xOffset = 0;
                    break;
                case 1:
                    xOffset = paint.measureText(text);
                    break;
                case 2:
                    xOffset = paint.measureText(text) / 2.0f;
                    break;
                default:
                    xOffset = 0;
                    break;
            }
            canvas.drawText(text, x - xOffset, y, paint);
        }
    }

    @Override
    public int getFieldCount() {
        return 4;
    }
}
