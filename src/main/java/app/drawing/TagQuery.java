/*
 * Returns a cursor over the ZTAG table, ordered by ZINDEX, with ZNAME and with Z_PK aliased as
 * _id, the column name Android cursor adapters require.
 */
package app.drawing;

import app.database.AppDatabaseHelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public abstract class TagQuery {
    public static Cursor queryTags() {
        SQLiteDatabase db = AppDatabaseHelper.getInstance().getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String[] columns = {
                "Z_PK _id",
                "ZNAME"
        };
        queryBuilder.setTables("ZTAG");
        Cursor cursor = queryBuilder.query(db, columns, null, null, null, null, "ZINDEX ASC");
        // The cursor is already on its first row, so callers read before advancing.
        cursor.moveToFirst();
        return (cursor);
    }
}
