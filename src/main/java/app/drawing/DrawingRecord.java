/*
 * Fetches one row of the ZDRAWING table by identifier and turns its ZPNG blob into plain bytes
 * through GzipDecoder, using the identifier as the XOR seed.
 */
package app.drawing;

import app.database.AppDatabaseHelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

public class DrawingRecord {

    public int identifier;
    public byte[] data;
    private static SQLiteDatabase database;

    private static DrawingRecord readRow(Cursor cursor) {
        DrawingRecord d = new DrawingRecord();
        int identifier = cursor.getInt(0);
        byte[] bytes = cursor.getBlob(1);
        ByteBlob blob = new ByteBlob(bytes);
        try {
            // The identifier is the seed, so each row's bytes decode only with that row's own
            // identifier. If decoding throws, blob is still the wrapper passed in, and decode has
            // already XORed its bytes in place.
            blob = GzipDecoder.decode(blob, identifier);
        } catch (IOException e) {
            e.printStackTrace();
        }
        d.identifier = identifier;
        d.data = blob.bytes;
        return d;
    }

    static DrawingRecord loadDrawing(int identifier) {
        database = AppDatabaseHelper.getInstance().getReadableDatabase();
        String[] columns = {
                "ZIDENTIFIER",
                "ZPNG"
        };
        // identifier is an int formatted with %d under Locale.US, so the WHERE clause holds only
        // ASCII digits and a sign.
        String sql = String.format(Locale.US, "SELECT %s from %s WHERE %s = %d", TextUtils.join(", ", columns), "ZDRAWING", "ZIDENTIFIER", identifier);
        Cursor cursor = database.rawQuery(sql, null);
        // readRow reads the row at the first position and expects ZIDENTIFIER in column 0 and ZPNG
        // in column 1.
        cursor.moveToFirst();
        DrawingRecord record = DrawingRecord.readRow(cursor);
        cursor.close();
        return record;
    }

}
