/*
 * Builds the SQLite database from an SQL script in the assets the first time it is opened, and
 * keeps one helper for the whole process. getInstance(Context) has to run once before the
 * no-argument getInstance returns anything. onCreate reads the asset, cuts it into statements and
 * runs them in file order; the version is fixed at 1, so onUpgrade has no work.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The one helper for the bundled reaction database. On first create it runs the SQL asset, whose
 * statements each end with a semicolon at the end of a line.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "reactions.db";
    static final String ASSET_NAME = "reactions.sql";
    private static AppDatabaseHelper instance;
    private final Context context;

    private AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the process-wide helper never holds on to an
            // Activity.
            instance = new AppDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The instance made by getInstance(Context) before, or null if none was made.
     */
    public static AppDatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try (InputStream in = context.getAssets().open(ASSET_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            script = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // onCreate can't declare IOException, so a missing or unreadable asset becomes an
            // unchecked exception.
            throw new IllegalStateException("Cannot read " + ASSET_NAME, e);
        }
        // Splits at a semicolon followed by optional whitespace and a line break, e.g. 'CREATE
        // TABLE t(x);' and 'INSERT INTO t VALUES(1);' on two lines give two statements without
        // their semicolons; a semicolon in mid-line does not split.
        for (String statement : script.split(";\\s*\n")) {
            // Blank pieces, such as whitespace after the last line break, are skipped.
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one version ships
    }
}
