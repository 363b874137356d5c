/*
 * Turns encoded coordinate strings into floats: an optional minus sign, then a base-36 integer,
 * divided by SCALE.
 */
package app.drawing;

import android.graphics.PointF;

import java.math.BigInteger;

public abstract class CoordParser {

    static float SCALE = 100.0f;

    // values are signed base-36 integers divided by SCALE
    public static float parseCoord(String text) {
        float mult = 1.0f;
        if (text.startsWith("-")) {
            text = text.substring(1);
            mult = -1.0f;
        }
        BigInteger bi = new BigInteger(text, 36);
        float f = bi.floatValue();
        // Example: "-2s" loses its sign, 2s in base 36 is 2*36+28 = 100, and 100/100 with the sign
        // restored gives -1.0.
        return mult * (f / SCALE);
    }

    public static PointF parsePoint(String pointText) {
        // Expects "x,y"; any parts after the second are ignored.
        String[] xyt = pointText.split(",");
        float x = parseCoord(xyt[0]);
        float y = parseCoord(xyt[1]);
        PointF point = new PointF(x, y);
        return point;
    }

}
