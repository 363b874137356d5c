/*
 * A named list of reactions read from ZREACTION through one lazily opened cursor, sorted by sort
 * name without regard to case. The rows are chosen by a filter clause that always starts with
 * Reaction.defaultFilter, optionally narrowed by an explicit identifier set and by a
 * ReactionFilter. Changing the clause or filter reloads: the cursor is closed, the shuffled order
 * and viewed identifiers are cleared, and if this is the current set the shared QuizSession's
 * position lists are rebuilt. Static fields hold the all-reactions set and the current set, and
 * sets with identifier lists round-trip through JSON objects with keys n and r.
 */
package app.drawing;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import app.database.AppDatabaseHelper;

import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionFlashApplication;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactionSet extends NamedItem {
    private static ReactionSet allSet;
    /**
     * Indices into the projection of queryCursor. ID_COLUMN keeps its default of 0, which is Z_PK
     * aliased as _id.
     */
    public static int AKA_COLUMN;
    public static int ID_COLUMN;
    public static int IDENTIFIER_COLUMN;
    public static int NAME_COLUMN;
    private static ReactionSet currentSet;
    public static int SORT_NAME_COLUMN;
    private Cursor cursor;
    protected ReactionFilter filter;
    protected String filterClause;
    private int[] order;
    private int position;
    protected Set reactionIds;
    private final Set viewedIds;

    static {
        ReactionSet.NAME_COLUMN = 1;
        ReactionSet.AKA_COLUMN = 2;
        ReactionSet.SORT_NAME_COLUMN = 3;
        ReactionSet.IDENTIFIER_COLUMN = 4;
    }

    public ReactionSet(final String name) {
        this(name, "");
    }

    /**
     * viewedIds must exist before applyFilter runs, because applyFilter calls reload, which clears
     * it.
     */
    public ReactionSet(final String name, final String filterClause) {
        super(name);
        this.filterClause = null;
        this.filter = ReactionFilter.FilterOff;
        this.viewedIds = new HashSet();
        this.applyFilter(filterClause);
        this.cursor = null;
        this.position = -1;
    }

    /**
     * reactionIds is assigned after the delegated constructor has already built the filter from
     * the same set, so the two start out in step.
     */
    public ReactionSet(final String name, final Set reactionIds) {
        this(name, Reaction.buildIdentifierFilter(reactionIds));
        this.setSelected(true);
        this.reactionIds = reactionIds;
    }

    private void clearOrder() {
        this.order = null;
    }

    /**
     * Falls back to the all set without storing it, so currentSet stays null until setCurrent
     * assigns one.
     */
    public static ReactionSet getCurrent() {
        if (ReactionSet.currentSet == null) {
            return getAll();
        }
        return ReactionSet.currentSet;
    }

    private Cursor getCursor() {
        if (this.cursor == null) {
            this.cursor = this.queryCursor();
        }
        return this.cursor;
    }

    /**
     * The viewed identifiers are cleared on every call, even for the same set, but the quiz lists
     * are reset only when the set changes. Passing null makes getCurrent fall back to the all set.
     */
    public static void setCurrent(final ReactionSet currentSet) {
        if (currentSet != null) {
            currentSet.clearViewed();
        }
        if (currentSet != ReactionSet.currentSet) {
            ReactionSet.currentSet = currentSet;
            QuizSession.instance().resetSets();
        }
    }

    public static synchronized ReactionSet getAll() {
        if (ReactionSet.allSet == null) {
            ReactionSet.allSet = new ReactionSet("All Reactions");
        }
        return ReactionSet.allSet;
    }

    /**
     * Entries that fail to parse are skipped. If the array itself is malformed, the list built so
     * far, possibly empty, is returned.
     */
    static ArrayList fromJsonArray(final String json) {
        final ArrayList<ReactionSet> list = new ArrayList<ReactionSet>();
        try {
            final JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); ++i) {
                final ReactionSet set = fromJson(jsonArray.getJSONObject(i));
                if (set != null) {
                    list.add(set);
                }
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return list;
        }
        return list;
    }

    /**
     * Reads the name from n and the identifiers from r as strings. A missing key or a wrong type
     * gives null.
     */
    static ReactionSet fromJson(final JSONObject jsonObject) {
        try {
            final String name = jsonObject.getString("n");
            final HashSet<String> set = new HashSet<String>();
            final JSONArray jsonArray = jsonObject.getJSONArray("r");
            for (int i = 0; i < jsonArray.length(); ++i) {
                set.add(jsonArray.getString(i));
            }
            return new ReactionSet(name, set);
        }
        catch (JSONException ex) {
            return null;
        }
    }

    public static ReactionSet createImported(final Set set) {
        return new ReactionSet("Imported " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(new Date()), set);
    }

    public void closeCursor() {
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }

    /**
     * Closing the cursor makes the next read run the query again with the current clause and
     * filter. Clearing the order makes getOrder reshuffle for the new row count.
     */
    public void reload() {
        this.closeCursor();
        this.clearOrder();
        this.clearViewed();
        if (ReactionSet.currentSet == this) {
            QuizSession.instance().resetSets();
        }
    }

    public void clearViewed() {
        this.viewedIds.clear();
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * With the initial position of -1 this returns null.
     */
    public Reaction getCurrentReaction() {
        return this.getReaction(this.position);
    }

    public void setFilter(final ReactionFilter filter) {
        this.filter = filter;
        this.refresh();
    }

    /**
     * A null or empty clause leaves only the default filter; otherwise the two are ANDed.
     */
    public void applyFilter(final String clause) {
        if (clause != null && clause.length() != 0) {
            this.filterClause = SqlClauses.and(Reaction.defaultFilter(), clause);
        }
        else {
            this.filterClause = Reaction.defaultFilter();
        }
        this.reload();
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * Viewed entries are identifier strings, so marking the same reaction twice counts only once
     * towards isComplete.
     */
    public void markViewed(final Reaction reaction) {
        this.viewedIds.add(String.valueOf(reaction.identifier));
        reaction.setRead(true);
    }

    public Intent createIntent(final String path) {
        return new ReactionIntentBuilder(path, this.reactionIds).build(this.getTitle());
    }

    /**
     * Example: 4 rows give the first row's name followed by the plural text for quantity 3.
     */
    public String getTitle() {
        final int count = this.getCount();
        String title = "Empty Set";
        if (count == 0) {
            return title;
        }
        title = this.getReaction(0).name;
        if (count > 1) {
            title = title.concat(" ").concat(ReactionFlashApplication.getAppResources().getQuantityString(R.plurals.plural_and_more, count - 1, count - 1));
        }
        return title;
    }

    /**
     * Fisher–Yates shuffle of 0 to count-1 using a clock-seeded Random, where each j is drawn from
     * 0 to i.
     */
    public void shuffle() {
        final Random random = new Random(System.currentTimeMillis());
        final int count = this.getCount();
        this.order = new int[count];
        for (int i = 0; i < count; ++i) {
            this.order[i] = i;
        }
        for (int i = count - 1; i > 0; --i) {
            final int j = random.nextInt(i + 1);
            final int swapped = this.order[i];
            this.order[i] = this.order[j];
            this.order[j] = swapped;
        }
    }

    public int[] getOrder() {
        if (this.order == null) {
            this.shuffle();
        }
        return this.order;
    }

    /**
     * reactionIds must be non-null, which isRemovable reports. The filter is rebuilt and listeners
     * are notified.
     */
    public void addReaction(final Reaction reaction) {
        this.reactionIds.add(String.valueOf(reaction.identifier));
        this.rebuildFilter();
    }

    public void addReactions(final Set set) {
        this.reactionIds.addAll(set);
        this.rebuildFilter();
    }

    /**
     * Identifiers are written in the set's iteration order. A JSONException gives null.
     */
    public JSONObject toJson() {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("n", this.getName());
            final JSONArray jsonArray = new JSONArray();
            final Iterator iterator = this.reactionIds.iterator();
            while (iterator.hasNext()) {
                jsonArray.put(iterator.next());
            }
            jsonObject.put("r", jsonArray);
            return jsonObject;
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The first call opens the cursor and so runs the query.
     */
    public int getCount() {
        return this.getCursor().getCount();
    }

    /**
     * Replaces filterClause and reloads, then tells DataRegistry that the sets changed.
     */
    public void rebuildFilter() {
        this.applyFilter(Reaction.buildIdentifierFilter(this.reactionIds));
        DataRegistry.notifySetsChanged();
    }

    public ReactionFilter getFilter() {
        return this.filter;
    }

    public void refresh() {
        this.reload();
    }

    /**
     * Compares the number of distinct viewed identifiers with the current row count.
     */
    public boolean isComplete() {
        return this.viewedIds.size() == this.getCount();
    }

    /**
     * Linear scan that compares the ZIDENTIFIER column as text and returns -1 when there is no
     * match. It leaves the shared cursor moved, and getReaction uses the same cursor.
     */
    public int findPosition(final String identifier) {
        int position = -1;
        this.getCursor().moveToFirst();
        while (!this.getCursor().isAfterLast()) {
            if (this.getCursor().getString(ReactionSet.IDENTIFIER_COLUMN).equals(identifier)) {
                position = this.getCursor().getPosition();
                break;
            }
            this.getCursor().moveToNext();
        }
        return position;
    }

    public boolean isEmpty() {
        return this.getCount() == 0;
    }

    public Boolean isFiltered() {
        return this.filter != ReactionFilter.FilterOff;
    }

    /**
     * Z_PK is aliased as _id, the column name that Android cursor adapters require. When a
     * ReactionFilter is active, its clause is ANDed onto filterClause.
     */
    public Cursor queryCursor() {
        final SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        final String[] columns = { "Z_PK _id", "ZNAME", "ZAKA", "ZSORTNAME", "ZIDENTIFIER" };
        queryBuilder.setTables("ZREACTION");
        String selection = this.filterClause;
        if (this.filter != ReactionFilter.FilterOff) {
            selection = SqlClauses.and(selection, this.filter.toFilterClause());
        }
        return queryBuilder.query(readableDatabase, columns, selection, null, null, null, "ZSORTNAME COLLATE NOCASE ASC");
    }

    /**
     * Returns 0 when index is not in the order, which is the same as a real first position.
     */
    public int positionOf(final int index) {
        final int[] order = this.getOrder();
        // Linear inverse of getOrder: if the order is [2, 0, 1], index 0 gives 1.
        for (int i = 0; i < this.getCount(); ++i) {
            if (order[i] == index) {
                return i;
            }
        }
        return 0;
    }

    /**
     * -1 means no position and gives null; otherwise the cursor is moved to that row.
     */
    public Reaction getReaction(final int position) {
        if (position == -1) {
            return null;
        }
        this.getCursor().moveToPosition(position);
        // ID_COLUMN reads Z_PK, so the lookup goes by primary key and not by identifier.
        return Reaction.findById(this.getCursor().getInt(ReactionSet.ID_COLUMN));
    }

    /**
     * position must be below the row count the order was built for.
     */
    public int getShuffledIndex(final int position) {
        return this.getOrder()[position];
    }

    /**
     * A new HashSet is made so that later edits to either set do not affect the other.
     * set.reactionIds must be non-null.
     */
    public void copyFrom(final ReactionSet set) {
        this.setName(set.getName());
        this.reactionIds = new HashSet(set.reactionIds);
        this.rebuildFilter();
    }

    /**
     * Only sets built from ids can lose reactions.
     */
    public boolean isRemovable() {
        return this.reactionIds != null;
    }

    public void removeReactions(final Set set) {
        this.reactionIds.removeAll(set);
        this.rebuildFilter();
    }

}
