/*
 * Base class for the drawable shape kinds. fromJson reads the one-letter type under "k", builds
 * the matching subclass and fills it through readJson. readJson reads the optional attributes and
 * then the flat "e" row list. readRows calls setCount, which runs the subclass allocate, before
 * passing each row's tokens to the subclass parseRow. Subclasses supply getFieldCount, the number
 * of tokens per row, and draw themselves from the arrays they filled.
 */
package app.drawing;

import app.ui.ColorResources;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import ch.miledex.reactionflash.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Shape {

    /**
     * Key names and type values share letters but are read from different places: "t" is both a
     * type value under "k" and the text-size key, and "c" is both the circle type and the color
     * key.
     */
    static String KEY_TYPE = "k";
    static String TYPE_PATH = "p";
    static String TYPE_TEXT = "t";
    static String TYPE_LINE = "l";
    static String TYPE_CIRCLE = "c";


    static String KEY_STROKE_WIDTH = "w";
    static String KEY_COLOR = "c";
    static String KEY_FILL = "f";
    static String KEY_TEXT_SIZE = "t";

    // optional values
    protected Float strokeWidth = null;
    protected Integer color = null;
    protected Integer fillColor = null;
    protected Float textSize = null;
    protected int count = 0;

    public static Shape fromJson(JSONObject jsonObject) {
        Shape shape = null;
        String type = null;
        try {
            type = jsonObject.getString(KEY_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing "k" yields null, and so does an unknown type letter below.
            return shape;
        }

        if (type.equals(TYPE_PATH)) shape = new PathShape();
        else if (type.equals(TYPE_TEXT)) shape = new TextShape();
        else if (type.equals(TYPE_LINE)) shape = new LineShape();
        else if (type.equals(TYPE_CIRCLE)) shape = new CircleShape();

        if (shape != null) {
            shape = shape.readJson(jsonObject);
        }
        return shape;
    }

    public abstract void parseRow(int paramInt, String[] array);

    protected abstract void allocate();

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract void drawWithColor(Canvas canvas, Paint paint, int color);

    public int parseColor(String rawValue) {
        // Single-digit codes and "X" map to app color resources and an empty string gives 0;
        // anything else is read as hex after a "#", so "FF0000" becomes opaque red.
        int color = 0;
        if (rawValue.equals("")) color = 0;
        else if (rawValue.equals("0")) color = ColorResources.getColor(R.color.dark_gray);
        else if (rawValue.equals("1")) color = ColorResources.getColor(R.color.gray);
        else if (rawValue.equals("2")) color = ColorResources.getColor(R.color.white);
        else if (rawValue.equals("3")) color = ColorResources.getColor(R.color.black);
        else if (rawValue.equals("4")) color = ColorResources.getColor(R.color.blue);
        else if (rawValue.equals("X")) color = ColorResources.getColor(R.color.dark_gray);
        else color = Color.parseColor("#" + rawValue);

        return color;
    }

    /**
     * Attributes are read before rows. If "e" is missing, readRows receives null and reads no rows.
     */
    public Shape readJson(JSONObject jsonObject) {
        JSONArray elements = null;
        try {
            elements = jsonObject.getJSONArray("e");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.readAttributes(jsonObject);
        this.readRows(elements);
        return this;
    }

    public int getFieldCount() {
        return 1;
    }

    // elements is a flat list, getFieldCount() entries per row
    public void readRows(JSONArray elements) {
        int numFields = this.getFieldCount();
        // Integer division drops a trailing partial row: 10 elements with 4 fields give 2 rows and
        // the last 2 elements are ignored. A null list gives 0 rows but still allocates empty
        // arrays.
        int numRecords = elements == null ? 0 : elements.length() / numFields;
        this.setCount(numRecords);
        // The same parts array is reused for every row, so parseRow must copy values out of it and
        // never keep the array itself.
        String[] parts = new String[numFields];

        int r = 0;
        while (r < numRecords) {
            try {
                for (int p = 0; p < numFields; p++) {
                    parts[p] = elements.getString(r * numFields + p);
                }
                this.parseRow(r, parts);
                r++;
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error stops reading: earlier rows keep their values and later slots stay
                // at their defaults.
                return;
            }
        }
    }

    public void setCount(int numRecords) {
        this.count = numRecords;
        // count must be set first, because allocate sizes the arrays from it.
        this.allocate();
    }

    public void readAttributes(JSONObject jsonObject) {
        try {
            String sw = null;
            if (jsonObject.has(KEY_STROKE_WIDTH)) {
                sw = jsonObject.getString(KEY_STROKE_WIDTH);
                // Stroke width is a plain decimal string such as "1.5", while text size below uses
                // the base-36 coordinate encoding.
                this.strokeWidth = Float.parseFloat(sw);
            }

            String ts = null;
            if (jsonObject.has(KEY_TEXT_SIZE)) {
                ts = jsonObject.getString(KEY_TEXT_SIZE);
                this.textSize = CoordParser.parseCoord(ts);
            }

            String c = null;
            if (jsonObject.has(KEY_COLOR)) {
                c = jsonObject.getString(KEY_COLOR);
                this.color = this.parseColor(c);
            }
            String f = null;
            if (jsonObject.has(KEY_FILL)) {
                f = jsonObject.getString(KEY_FILL);
                this.fillColor = this.parseColor(f);
            }
        } catch (JSONException e) {
            // A JSON error skips the attributes that come after it, and they stay null.
            e.printStackTrace();
        }
    }
}
