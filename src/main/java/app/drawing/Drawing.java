/*
 * Decodes drawings stored as JSON in a DrawingRecord into start and end points plus an array of
 * Shape objects, and draws those shapes onto a Canvas. loadAll reads the record as an array of
 * drawings and load reads it as a single drawing. Both hand each object to fromJson, which uses
 * CoordParser for the "s" and "t" points and Shape.fromJson for each entry of "d". JSON errors are
 * printed and leave the affected fields null instead of throwing.
 */
package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drawing {

    /**
     * OFFSET_NONE keeps its default value of 0.
     */
    public static int OFFSET_NONE;
    public static int OFFSET_ONE = 1;
    public static int OFFSET_TWO = 2;
    public static int OFFSET_THREE = 3;

    public PointF start;
    public PointF end;
    public Shape shapes[];

    static String KEY_START = "s";
    static String KEY_END = "t";
    static String KEY_SHAPES = "d";

    public static ArrayList loadAll(int identifier) {
        DrawingRecord record = DrawingRecord.loadDrawing(identifier);
        // The record bytes are decoded with the platform default charset, which is UTF-8 on
        // Android.
        String data = new String(record.data);
        ArrayList drawings = null;
        try {
            JSONArray jsonArray = new JSONArray(data);
            drawings = new ArrayList(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                drawings.add(Drawing.fromJson(jsonObject));
            }
        } catch (JSONException e) {
            // If the text is not a JSON array, null is returned; an error partway through keeps
            // the drawings added so far.
            e.printStackTrace();
        }
        return drawings;
    }

    public static Drawing load(int identifier) {
        DrawingRecord record = DrawingRecord.loadDrawing(identifier);
        String data = new String(record.data);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        // Stays null when the record text is not a JSON object.
        Drawing drawing = null;
        if (jsonObject != null) {
            drawing = Drawing.fromJson(jsonObject);
        }
        return drawing;
    }

    public static Drawing fromJson(JSONObject jsonObject) {
        Drawing drawing = new Drawing();
        try {
            drawing.start = CoordParser.parsePoint(jsonObject.getString(KEY_START));
            drawing.end = CoordParser.parsePoint(jsonObject.getString(KEY_END));
            JSONArray shapes = jsonObject.getJSONArray(KEY_SHAPES);
            // The array is sized before the loop, so a JSON error partway through leaves the
            // remaining slots null.
            drawing.shapes = new Shape[shapes.length()];
            for (int i = 0; i < shapes.length(); i++) {
                Shape s = Shape.fromJson(shapes.getJSONObject(i));
                drawing.shapes[i] = s;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return drawing;
    }

    // Shapes not read (a JSON error) and entries of unknown type are null: nothing is drawn for them.
    public void draw(Canvas canvas, Paint paint) {
        if (this.shapes != null) for (Shape s : this.shapes) if (s != null) s.draw(canvas, paint);
    }

    /**
     * Draws every shape in the one given color, ignoring each shape's own colors.
     */
    public void drawWithColor(Canvas canvas, Paint paint, int color) {
        if (this.shapes != null) for (Shape s : this.shapes) if (s != null) s.drawWithColor(canvas, paint, color);
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }
}
