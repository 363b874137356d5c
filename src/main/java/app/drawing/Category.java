/*
 * Loads the rows of the ZCATEGORY table, ordered by ZINDEX, into Category objects and then
 * re-sorts them by a key that ignores a leading "aromatic" or "non-aromatic". queryCategories
 * returns a cursor already on its first row. loadAll walks that cursor with fromCursor, closes it
 * and sorts the list with SortKeyComparator.
 */
package app.drawing;

import app.database.AppDatabaseHelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Category {

    public static int sortOrder = 1;
    public static int pendingCount = 0;

    public static class SortKeyComparator implements Comparator {


        public int compareByKey(Category c1, Category c2) {
            return c1.sortKey().compareTo(c2.sortKey());
        }

        @Override
        public int compare(Object object1, Object object2) {
            // The Comparator is raw, so every element being sorted must be a Category or the cast
            // throws ClassCastException.
            return this.compareByKey((Category) object1, (Category) object2);
        }
    }

    public int id = 0;
    public String name = null;

    public static ArrayList loadAll() {
        ArrayList objects = new ArrayList();
        Cursor cursor = queryCategories();

        // queryCategories has already moved to the first row; on an empty table the cursor starts
        // after the last row, so the list stays empty.
        while (!cursor.isAfterLast()) {
            Category c = Category.fromCursor(cursor);
            objects.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        Collections.sort(objects, new SortKeyComparator());
        return objects;
    }

    public static Category fromCursor(Cursor cursor) {
        Category category = new Category();
        // Column 0 is Z_PK (aliased as _id) and column 1 is ZNAME, matching the projection in
        // queryCategories.
        category.id = cursor.getInt(0);
        category.name = cursor.getString(1);
        return category;
    }

    public static Cursor queryCategories() {
        SQLiteDatabase db = AppDatabaseHelper.getInstance().getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String[] columns = {
                "Z_PK _id",
                "ZNAME"
        };

        queryBuilder.setTables("ZCATEGORY");
        Cursor cursor = queryBuilder.query(db, columns, null, null, null, null, "ZINDEX ASC");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Lower-cases the name, strips a leading "aromatic" and then a leading "non-aromatic", then
     * trims: "Aromatic Nitration" gives "nitration" and "Non-aromatic X" gives "x".
     */
    public String sortKey() {
        String[] variants = new String[]{"^aromatic", "^non-aromatic"};
        String okey = this.name.toLowerCase();
        for (int i = 0; i < 2; i++) {
            okey = okey.replaceFirst(variants[i], "");
        }
        return okey.trim();
    }
}
