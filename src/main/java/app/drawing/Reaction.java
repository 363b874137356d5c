/*
 * Represents one row of the ZREACTION table and caches loaded reactions statically by primary key.
 * findById fills the cache through loadFromDatabase and fromCursor, which read ten columns in a
 * fixed order and decode the compressed text blob. Each instance lazily loads its example links
 * and caches its drawings under keys derived from its identifier. Read, tested and mastered state
 * is not held here but in StatsStore lists, which the is and set methods query and update.
 */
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

public class Reaction {
    /**
     * Assigned together with singleQuery on the first load and reused for every later load.
     */
    private static SQLiteDatabase database;
    /**
     * Maps pk to the loaded Reaction. getReactionCache creates it on first use and clearAll
     * empties it.
     */
    private static SparseArray reactionCache;
    public String aka;
    /**
     * Drawings by cache key: the bare key for getComponent, and key/index for loadComponent.
     */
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
     * A null blob gives an empty string and a decoding IOException gives a fixed error text, so
     * callers always receive a String. The decoded bytes are read as UTF-8.
     */
    private static String readCompressedText(final Cursor cursor, final int column, final int seed) {
        final byte[] blob = cursor.getBlob(column);
        if (blob == null) {
            return "";
        }
        final ByteBlob byteBlob = new ByteBlob(blob);
        try {
            return new String(GzipDecoder.decode(byteBlob, seed).bytes, StandardCharsets.UTF_8);
        }
        catch(IOException ex) {
            ex.printStackTrace();
            return "Error decoding text data";
        }
    }

    /**
     * numericIdentifiers drops the non-numeric members first, and the rest go to
     * SqlClauses.inClause on ZIDENTIFIER.
     */
    public static String buildIdentifierFilter(final Set set) {
        return SqlClauses.inClause("ZIDENTIFIER", numericIdentifiers(set));
    }

    /**
     * Keeps the original objects whose text parses as a long: {"12", "x"} gives {"12"}. A null set
     * stays null, and an empty or all-non-numeric set gives an empty set.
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

    /**
     * Drops each cached reaction's drawings and examples before emptying the cache, so reactions
     * still referenced elsewhere release them too.
     */
    public static void clearAll() {
        for (int i = 0, size = getReactionCache().size(); i < size; ++i) {
            ((Reaction)getReactionCache().valueAt(i)).clearExamples();
        }
        getReactionCache().clear();
    }

    /**
     * The pk is bound as a query parameter. The column order here is the order fromCursor reads by
     * index, so the two must change together.
     */
    private static Reaction loadFromDatabase(final long pk) {
        if (Reaction.singleQuery == null) {
            database = AppDatabaseHelper.getInstance().getReadableDatabase();
            String[] columns = {"Z_PK", "ZIDENTIFIER", "ZNAME", "ZAKA", "ZREAXYSURL", "ZDATA", "ZLEVEL", "ZEXAMPLECOUNT", "ZQUIZCOMPONENTCOUNT", "ZQUIZCOLUMNWIDTHS"};
            singleQuery = String.format(Locale.US, "SELECT %s from %s WHERE %s = ?", TextUtils.join(", ", columns), "ZREACTION", "Z_PK");
        }
        final Cursor cursor = database.rawQuery(Reaction.singleQuery, new String[] { String.valueOf(pk) });
        cursor.moveToFirst();
        final Reaction reaction = fromCursor(cursor);
        cursor.close();
        return reaction;
    }

    public static String defaultFilter() {
        // %.0f prints the float with no decimals, so the result reads ZIDENTIFIER != 67 AND
        // ZIDENTIFIER != 93.
        return String.format(Locale.US, "%s != %d AND %s != %.0f", "ZIDENTIFIER", 67, "ZIDENTIFIER", 93.0f);
    }

    public static Reaction fromCursor(final Cursor cursor) {
        final Reaction reaction = new Reaction();
        reaction.pk = cursor.getInt(0);
        reaction.identifier = cursor.getInt(1);
        reaction.name = cursor.getString(2);
        reaction.aka = cursor.getString(3);
        reaction.miledexUrl = cursor.getString(4);
        // name must be non-null, because its length seeds the text decoding. A 6-character name
        // gives (6 + 18) × (6 + 1967) = 24 × 1973 = 47352.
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
     * Caches under the loaded row's pk, which equals the given pk when the row exists.
     */
    static Reaction findById(final int pk) {
        Reaction reaction = (Reaction)getReactionCache().get(pk);
        if (reaction == null) {
            reaction = loadFromDatabase(pk);
            getReactionCache().put(reaction.pk, reaction);
        }
        return reaction;
    }

    public Intent toIntent(final String path) {
        return new ReactionIntentBuilder(path, String.valueOf(this.identifier)).build(this.name);
    }

    /**
     * Checks mastered, then tested, then read, so a reaction in several lists gets the color of
     * the first match. For example, a reaction that is tested and read gets the unmastered color.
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

    /**
     * Loads the examples on first use. clearExamples sets the list back to null, so the next call
     * reloads it.
     */
    public List getExamples() {
        if (this.examples == null) {
            this.loadExamples();
        }
        return this.examples;
    }

    public void loadExamples() {
        final SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
        // Rows belong to this reaction's pk and come sorted by ZINDEX. ZDATA is decoded into
        // title, while the link title, URL and yield go to subtitle, summary and note.
        final Cursor cursor = readableDatabase.rawQuery(String.format(Locale.US, "SELECT %s from %s WHERE %s = %d ORDER BY %s", TextUtils.join(", ", new Object [] { "ZLINKTITLE", "ZLINKURL", "ZYIELD", "ZINDEX", "ZDATA" }), "ZEXAMPLE", "ZREACTION", this.pk, "ZINDEX"), null);
        // moveToFirst, followed by getCount steps of moveToNext, visits each row once. An empty
        // result skips the loop.
        cursor.moveToFirst();
        final int count = cursor.getCount();
        this.examples = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            final ItemLink itemLink = new ItemLink(this);
            itemLink.subtitle = cursor.getString(0);
            itemLink.summary = cursor.getString(1);
            itemLink.note = cursor.getString(2);
            itemLink.baseIndex = cursor.getShort(3);
            // Example: baseIndex 0 among 3 rows gives the tag 1 of 3.
            itemLink.tag = itemLink.baseIndex + 1 + " of " + count;
            // For baseIndex 0 the seed is (0 + 13) × (0 + 1963) = 25519.
            itemLink.title = readCompressedText(cursor, 4, (itemLink.baseIndex + 13) * (itemLink.baseIndex + 1963));
            this.examples.add(itemLink);
            cursor.moveToNext();
        }
        cursor.close();
    }

    // Key built from the reversed digits of (identifier * 10 + 1) and the component kind.
    int computeKey(final int kind) {
        // The appended 1 keeps the trailing zeros of identifier after reversal. 12 gives 121,
        // which reverses to 121, but 120 gives 1201, which reverses to 1021, so the two keys stay
        // distinct.
        int digits = 1 + 10 * this.identifier;
        int reversed = 0;
        // Example: identifier 12 and kind 2 give a reversed value of 121, so the key is 512 | 121
        // << 16 | (4 ^ 255) = 512 | 7929856 | 251 = 7930619.
        while (digits != 0) {
            reversed = 10 * reversed + digits % 10;
            digits /= 10;
        }
        // ^ binds tighter than |, so kind*kind is XORed with 0xFF before the OR.
        return kind << 8 | (reversed & 0xFFFF) << 16 | kind * kind ^ 0xFF;
    }

    /**
     * Single drawings are cached under the bare key string, which has no slash, so they cannot
     * collide with the key/index entries of loadComponent.
     */
    public Drawing getComponent(final int kind) {
        final int key = this.computeKey(kind);
        final String cacheKey = String.valueOf(key);
        Drawing drawing;
        if ((drawing = (Drawing)this.componentCache.get(cacheKey)) == null) {
            drawing = Drawing.load(key);
            this.componentCache.put(cacheKey, drawing);
        }
        return drawing;
    }

    /**
     * Caches every drawing under the key in one pass, then returns entry index. The result is null
     * if index is out of range.
     */
    public Drawing loadComponent(final int kind, final int index) {
        final int key = this.computeKey(kind);
        final String cacheKey = this.cacheKey(key, index);
        // loadAll runs on every call and refills all key/index entries, even when the wanted one
        // is already cached.
        final ArrayList drawings = Drawing.loadAll(key);
        for (int i = 0; i < drawings.size(); ++i) {
            this.componentCache.put(this.cacheKey(key, i), drawings.get(i));
        }
        return (Drawing)this.componentCache.get(cacheKey);
    }

    public boolean hasExamples() {
        return this.hasExampleData;
    }

    public boolean hasUrl() {
        return this.miledexUrl != null && this.miledexUrl.length() > 0;
    }

    public String cacheKey(final int key, final int index) {
        return String.valueOf(key) + "/" + String.valueOf(index);
    }

    /**
     * Each flag is membership of this reaction in the StatsStore list named by the string.
     */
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
     * The flat index is column-major: component c of option o with 3 components gives c + 3·o.
     */
    public Drawing getComponentAt(final int component, final int option) {
        return this.loadComponent(Drawing.OFFSET_TWO, component + option * this.componentCount);
    }

    /**
     * Splits columnWidths on single spaces and divides each value by the total so the values sum
     * to 1: "2 1 1" gives 0.5, 0.25, 0.25. A total of zero yields NaN or infinite values, and a
     * non-numeric part throws NumberFormatException.
     */
    public float[] getYields() {
        final String[] split = this.columnWidths.split(" ");
        final float[] array = new float[split.length];
        float total = 0.0f;
        for (int i = 0; i < split.length; ++i) {
            array[i] = Float.parseFloat(split[i]);
            total += array[i];
        }
        for (int j = 0; j < split.length; ++j) {
            array[j] /= total;
        }
        return array;
    }

    /**
     * Any level other than Master or Advanced, including unknown text, is worth 100. level must be
     * non-null.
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

    public void setMastered(final Boolean mastered) {
        if (mastered) {
            StatsStore.getInstance().addId("StatisticsMastered", this);
        }
        else {
            StatsStore.getInstance().removeId("StatisticsMastered", this);
        }
    }

    /**
     * Clearing read also clears tested and mastered, and clearing tested also clears mastered, so
     * removals cascade downward. Setting a flag adds the reaction only to its own list.
     */
    public void setRead(final Boolean read) {
        if (read) {
            StatsStore.getInstance().addId("StatisticsRead", this);
        }
        else {
            StatsStore.getInstance().removeId("StatisticsRead", this);
            StatsStore.getInstance().removeId("StatisticsTested", this);
            StatsStore.getInstance().removeId("StatisticsMastered", this);
        }
    }

    public void setTested(final Boolean tested) {
        if (tested) {
            StatsStore.getInstance().addId("StatisticsTested", this);
        }
        else {
            StatsStore.getInstance().removeId("StatisticsTested", this);
            StatsStore.getInstance().removeId("StatisticsMastered", this);
        }
    }
}
