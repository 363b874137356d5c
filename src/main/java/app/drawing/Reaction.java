package app.drawing;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import app.database.AppDatabaseHelper;
import app.ui.ColorResources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One row of ZREACTION. Instances are cached by primary key in a SparseArray, and drawings are
 * cached per instance by string key.
 */
public class Reaction {
    private static SQLiteDatabase database;
    private static SparseArray reactionCache;
    public String aka;
    private HashMap componentCache;
    public int componentCount;
    public String columnWidths;
    private ArrayList examples;
    public boolean hasExampleData;
    public int identifier;
    public String level;
    public String name;
    public int pk;
    public String miledexUrl;
    private static String singleQuery;
    public String text;

    static {
        Reaction.reactionCache = null;
    }

    public Reaction() {
    }

    /**
     * A null blob yields "". A decode failure yields a fixed error text instead of throwing. The
     * third argument is passed to GzipDecoder.decode unchanged.
     */
    private static String readCompressedText(final Cursor cursor, final int n, final int n2) {
        final byte[] blob = cursor.getBlob(n);
        if (blob == null) {
            return "";
        }
        final ByteBlob byteBlob = new ByteBlob(blob);
        try {
            return new String(GzipDecoder.decode(byteBlob, n2).bytes, StandardCharsets.UTF_8);
        }
        catch(IOException ex) {
            ex.printStackTrace();
            return "Error decoding text data";
        }
    }

    public static String buildIdentifierFilter(final Set set) {
        return SqlClauses.inClause("ZIDENTIFIER", numericIdentifiers(set));
    }

    /**
     * Keeps only values that parse as a long. A null set stays null, and an empty or all-invalid
     * set gives an empty set.
     */
    private static Set numericIdentifiers(final Set set) {
        if (set == null) {
            return null;
        }
        final HashSet result = new HashSet();
        for (final Object o : set) {
            try {
                Long.parseLong(String.valueOf(o));
                result.add(o);
            }
            catch (NumberFormatException ex) {
                // identifiers are numeric; anything else cannot match a row
            }
        }
        return result;
    }

    public static void clearAll() {
        for (int i = 0, size = getReactionCache().size(); i < size; ++i) {
            ((Reaction)getReactionCache().valueAt(i)).clearExamples();
        }
        getReactionCache().clear();
    }

    /**
     * The query text and database handle are built once and reused. The cursor is closed only
     * after fromCursor has copied all fields.
     */
    private static Reaction loadFromDatabase(final long n) {
        if (Reaction.singleQuery == null) {
            database = AppDatabaseHelper.getInstance().getReadableDatabase();
            String[] columns = {"Z_PK", "ZIDENTIFIER", "ZNAME", "ZAKA", "ZREAXYSURL", "ZDATA", "ZLEVEL", "ZEXAMPLECOUNT", "ZQUIZCOMPONENTCOUNT", "ZQUIZCOLUMNWIDTHS"};
            singleQuery = String.format(Locale.US, "SELECT %s from %s WHERE %s = ?", TextUtils.join(", ", columns), "ZREACTION", "Z_PK");
        }
        final Cursor rawQuery = database.rawQuery(Reaction.singleQuery, new String[] { String.valueOf(n) });
        rawQuery.moveToFirst();
        final Reaction fromCursor = fromCursor(rawQuery);
        rawQuery.close();
        return fromCursor;
    }

    public static String defaultFilter() {
        return String.format(Locale.US, "%s != %d AND %s != %.0f", "ZIDENTIFIER", 67, "ZIDENTIFIER", 93.0f);
    }

    /**
     * Column indices follow the order of the columns array in loadFromDatabase.
     */
    public static Reaction fromCursor(final Cursor cursor) {
        final Reaction reaction = new Reaction();
        reaction.pk = cursor.getInt(0);
        reaction.identifier = cursor.getInt(1);
        reaction.name = cursor.getString(2);
        reaction.aka = cursor.getString(3);
        reaction.miledexUrl = cursor.getString(4);
        // name must be non-null, since its length feeds the decode argument.
        final int length = reaction.name.length();
        reaction.text = readCompressedText(cursor, 5, (length + 18) * (length + 1967));
        reaction.level = cursor.getString(6);
        reaction.hasExampleData = cursor.getInt(7) > 0;
        reaction.componentCount = cursor.getInt(8);
        reaction.columnWidths = cursor.getString(9);
        reaction.componentCache = new HashMap();
        return reaction;
    }

    private static SparseArray getReactionCache() {
        if (Reaction.reactionCache == null) {
            Reaction.reactionCache = new SparseArray();
        }
        return Reaction.reactionCache;
    }

    /**
     * Caches under the loaded row's pk, which equals n when the row exists.
     */
    static Reaction findById(final int n) {
        Reaction fromDatabase = (Reaction)getReactionCache().get(n);
        if (fromDatabase == null) {
            fromDatabase = loadFromDatabase(n);
            getReactionCache().put(fromDatabase.pk, fromDatabase);
        }
        return fromDatabase;
    }

    public Intent toIntent(final String s) {
        return new ReactionIntentBuilder(s, String.valueOf(this.identifier)).build(this.name);
    }

    /**
     * Checks run from the strongest state down, so a mastered reaction reports mastered even
     * though it is also tested and read.
     */
    public int getFilterCode() {
        ReactionFilter reactionFilter;
        if (this.isMastered()) {
            reactionFilter = ReactionFilter.FilterMastered;
        }
        else if (this.isTested()) {
            reactionFilter = ReactionFilter.FilterUnmastered;
        }
        else if (this.isRead()) {
            reactionFilter = ReactionFilter.FilterUntested;
        }
        else {
            reactionFilter = ReactionFilter.FilterUnread;
        }
        return ColorResources.getFilterColor(reactionFilter);
    }

    public void clearExamples() {
        this.componentCache.clear();
        if (this.examples != null) {
            this.examples.clear();
            this.examples = null;
        }
    }

    public Drawing getPrimaryComponent() {
        return this.getComponent(Drawing.OFFSET_NONE);
    }

    public List getExamples() {
        if (this.examples == null) {
            this.loadExamples();
        }
        return this.examples;
    }

    /**
     * Loads all example rows ordered by ZINDEX. The tag shows a 1-based position, so index 0 of 3
     * gives "1 of 3".
     */
    public void loadExamples() {
        final SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
        final Cursor rawQuery = readableDatabase.rawQuery(String.format(Locale.US, "SELECT %s from %s WHERE %s = %d ORDER BY %s", TextUtils.join(", ", new Object [] { "ZLINKTITLE", "ZLINKURL", "ZYIELD", "ZINDEX", "ZDATA" }), "ZEXAMPLE", "ZREACTION", this.pk, "ZINDEX"), (String[])null);
        rawQuery.moveToFirst();
        final int count = rawQuery.getCount();
        this.examples = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            final ItemLink itemLink = new ItemLink(this);
            itemLink.subtitle = rawQuery.getString(0);
            itemLink.summary = rawQuery.getString(1);
            itemLink.note = rawQuery.getString(2);
            itemLink.baseIndex = rawQuery.getShort(3);
            itemLink.tag = itemLink.baseIndex + 1 + " of " + count;
            final int baseIndex = itemLink.baseIndex;
            itemLink.title = readCompressedText(rawQuery, 4, (baseIndex + 13) * (baseIndex + 1963));
            this.examples.add(itemLink);
            rawQuery.moveToNext();
        }
        rawQuery.close();
    }

    // Key built from the reversed digits of (identifier * 10 + 1) and the component kind.
    int computeKey(final int n) {
        int n2 = 1 + 10 * this.identifier;
        int n3 = 0;
        while (n2 != 0) {
            n3 = 10 * n3 + n2 % 10;
            n2 /= 10;
        }
        // ^ binds tighter than |, so n*n is XORed with 0xFF before the OR.
        return n << 8 | (n3 & 0xFFFF) << 16 | n * n ^ 0xFF;
    }

    public Drawing getComponent(final int n) {
        final int computeKey = this.computeKey(n);
        final String value = String.valueOf(computeKey);
        Drawing load;
        if ((load = (Drawing)this.componentCache.get((Object)value)) == null) {
            load = Drawing.load(computeKey);
            this.componentCache.put((Object)value, (Object)load);
        }
        return load;
    }

    /**
     * Caches every drawing under the key in one pass, then returns entry n2. The result is null if
     * n2 is out of range.
     */
    public Drawing loadComponent(final int n, final int n2) {
        final int computeKey = this.computeKey(n);
        final String cacheKey = this.cacheKey(computeKey, n2);
        final ArrayList drawings = Drawing.loadAll(computeKey);
        for (int i = 0; i < drawings.size(); ++i) {
            this.componentCache.put((Object)this.cacheKey(computeKey, i), drawings.get(i));
        }
        return (Drawing)this.componentCache.get((Object)cacheKey);
    }

    public boolean hasExamples() {
        return this.hasExampleData;
    }

    public boolean hasUrl() {
        return this.miledexUrl != null && this.miledexUrl.length() > 0;
    }

    public String cacheKey(final int n, final int i) {
        return String.valueOf(n) + "/" + String.valueOf(i);
    }

    public Boolean isMastered() {
        return StatsStore.getInstance().containsId("StatisticsMastered", this);
    }

    public Boolean isRead() {
        return StatsStore.getInstance().containsId("StatisticsRead", this);
    }

    public Boolean isTested() {
        return StatsStore.getInstance().containsId("StatisticsTested", this);
    }

    public Drawing getSecondaryComponent() {
        return this.getComponent(Drawing.OFFSET_ONE);
    }

    /**
     * The flat index is column-major: component n of option n2 with 3 components gives n + 3·n2.
     */
    public Drawing getComponentAt(final int n, final int n2) {
        return this.loadComponent(Drawing.OFFSET_TWO, n + n2 * this.componentCount);
    }

    /**
     * Splits columnWidths on spaces and normalises the values so they sum to 1. "1 3" gives 0.25
     * and 0.75.
     */
    public float[] getYields() {
        final String[] split = this.columnWidths.split(" ");
        final float[] array = new float[split.length];
        float n = 0.0f;
        for (int i = 0; i < split.length; ++i) {
            array[i] = Float.parseFloat(split[i]);
            n += array[i];
        }
        for (int j = 0; j < split.length; ++j) {
            final int n2 = j;
            array[n2] /= n;
        }
        return array;
    }

    /**
     * Any level other than Master or Advanced is worth 100.
     */
    public int getPointValue() {
        if (this.level.equals("Master")) {
            return 200;
        }
        if (this.level.equals("Advanced")) {
            return 150;
        }
        return 100;
    }

    public void setMastered(final Boolean b) {
        if (b) {
            StatsStore.getInstance().addId("StatisticsMastered", this);
        }
        else {
            StatsStore.getInstance().removeId("StatisticsMastered", this);
        }
    }

    /**
     * Unreading also clears tested and mastered, keeping the states nested.
     */
    public void setRead(final Boolean b) {
        if (b) {
            StatsStore.getInstance().addId("StatisticsRead", this);
        }
        else {
            StatsStore.getInstance().removeId("StatisticsRead", this);
            StatsStore.getInstance().removeId("StatisticsTested", this);
            StatsStore.getInstance().removeId("StatisticsMastered", this);
        }
    }

    /**
     * Untesting also clears mastered.
     */
    public void setTested(final Boolean b) {
        if (b) {
            StatsStore.getInstance().addId("StatisticsTested", this);
        }
        else {
            StatsStore.getInstance().removeId("StatisticsTested", this);
            StatsStore.getInstance().removeId("StatisticsMastered", this);
        }
    }
}
