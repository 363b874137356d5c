/*
 * Builds and caches the library tree of reaction sets and saves the user's own sets to shared
 * preferences. Each DataRegistry is a named group whose items are other groups, reaction sets or
 * marker items. Static getters build the fixed groups (levels, categories, tags, My Sets) lazily
 * on first call and keep them in static fields. getLibrary and getInstance copy the cached root
 * list on every call and append the refresher and imported sets when they hold reactions. Changes
 * to My Sets go through saveUserLists, which writes only its ReactionSet items as a JSON array
 * under "UserLists".
 */
package app.drawing;

import android.content.SharedPreferences;
import android.database.Cursor;

import ch.miledex.reactionflash.ReactionFlashApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;

public class DataRegistry extends NamedItem {
	/**
	 * Children in display order, mixing groups, sets and marker items; the caller's list is kept
	 * as is, so the caller's later changes show here.
	 */
	private final ArrayList items;
	private static DataRegistry mySetsGroup;
	private static DataRegistry levelsGroup;
	private static DataRegistry categoriesGroup;
	/**
	 * Cached root list; getLibrary copies it, so entries appended for one library view stay out of
	 * this cache.
	 */
	private static ArrayList rootItems;
	private static ReactionSet importedSet;

	public DataRegistry(String name, ArrayList items) {
		super(name);
		this.items = items;
	}

	public ArrayList getItems() {
		return this.items;
	}

	public static synchronized DataRegistry getCategories() {
		// Built once; later calls return the cached group unchanged, even if categories change
		// afterwards.
		if (categoriesGroup == null) {
			ArrayList list = new ArrayList();
			Iterator it = Category.loadAll().iterator();

			while (it.hasNext()) {
				Category category = (Category) it.next();
				// Each category becomes a set whose SQL filter keeps reactions linked to it; for
				// id 7 the clause ends in "c.Z_PK = 7)".
				list.add(new ReactionSet(category.name,
						"EXISTS ( SELECT * FROM Z_1REACTIONS x    INNER JOIN ZCATEGORY c ON (x.Z_1CATEGORIES = c.Z_PK)    WHERE x.Z_4REACTIONS = ZREACTION.Z_PK AND c.Z_PK = "
								+ category.id + ")"));
			}

			categoriesGroup = new DataRegistry("Categories", list);
		}

		return categoriesGroup;
	}

	public static synchronized DataRegistry getLevels() {
		if (levelsGroup == null) {
			ArrayList list = new ArrayList();
			list.add(new ReactionSet("Basic Reactions", "ZLEVEL = 'Basic'"));
			list.add(new ReactionSet("Advanced Reactions",
					"ZLEVEL = 'Advanced'"));
			list.add(new ReactionSet("Master Reactions", "ZLEVEL = 'Master'"));
			levelsGroup = new DataRegistry("Levels", list);
		}

		return levelsGroup;
	}

	/**
	 * Writes the My Sets group, whichever registry changed, building that group first if needed.
	 */
	public static void saveUserLists() {
		writeUserLists(getMySets().items);
	}

	private static void writeUserLists(ArrayList items) {
		SharedPreferences.Editor editor = ReactionFlashApplication
				.getPreferences().edit();
		JSONArray arr = new JSONArray();
		Iterator it = items.iterator();

		while (it.hasNext()) {
			NamedItem item = (NamedItem) it.next();
			// The "New Set..." summary and the separators are not ReactionSets and are left out;
			// loadMySetItems adds them back itself.
			if (item instanceof ReactionSet) {
				arr.put(((ReactionSet) item).toJson());
			}
		}

		editor.putString("UserLists", arr.toString());
		editor.apply();
	}

	public static DataRegistry getLibrary() {
		ArrayList list = new ArrayList(getRootItems());
		// Saving first folds buffered answers into the refresher set, so getCount below counts
		// them.
		StatisticsWriter.getInstance().saveSession();
		if (StatisticsWriter.getInstance().getCount() > 0) {
			list.add(new NewSetItem());
			list.add(StatisticsWriter.getInstance());
		}

		return new DataRegistry("Library", list);
	}

	/**
	 * The library root: an imported set is shown once it has reactions.
	 */
	public static DataRegistry getInstance() {
		DataRegistry library = getLibrary();
		if (getImportedSet().getCount() > 0) {
			library.items.add(new NewSetItem());
			library.items.add(getImportedSet());
		}

		return library;
	}

	public static synchronized ReactionSet getImportedSet() {
		if (importedSet == null) {
			importedSet = new ReactionSet("Imported", new HashSet());
		}

		return importedSet;
	}

	public static void notifySetsChanged() {
		saveUserLists();
	}

	private static synchronized ArrayList getRootItems() {
		if (rootItems == null) {
			rootItems = new ArrayList();
			// Order: all reactions, My Sets, levels, categories, then one set per tag, with a
			// separator after each of the first two.
			rootItems.add(ReactionSet.getAll());
			rootItems.add(new NewSetItem());
			rootItems.add(getMySets());
			rootItems.add(new NewSetItem());
			rootItems.add(getLevels());
			rootItems.add(getCategories());
			rootItems.addAll(getTagSets());
		}

		return rootItems;
	}

	public static ArrayList getTagSets() {
		ArrayList list = new ArrayList();

		Cursor c = TagQuery.queryTags();
		// Reads rows from the cursor's current position until it passes the last one; each tag
		// gets a filter keyed on the tag's primary key.
		for (; !c.isAfterLast(); c.moveToNext()) {
			int tagId = c.getInt(Category.pendingCount);
			String name = c.getString(Category.sortOrder);
			list.add(new ReactionSet(name,
					"EXISTS ( SELECT * FROM Z_4TAGS x    INNER JOIN ZTAG t ON (x.Z_5TAGS = t.Z_PK)    WHERE x.Z_4REACTIONS1 = ZREACTION.Z_PK AND t.Z_PK = "
							+ tagId + ")"));
		}
		// Closed once every row has been turned into a set.
		c.close();

		return list;
	}

	public static synchronized DataRegistry getMySets() {
		if (mySetsGroup == null) {
			mySetsGroup = new DataRegistry("My Sets", loadMySetItems());
			// My Sets starts selected.
			mySetsGroup.setSelected(true);
		}

		return mySetsGroup;
	}

	public static ArrayList loadMySetItems() {
		ArrayList list = new ArrayList();
		// The summary entry and a separator head the list; saved sets follow them.
		list.add(new SummaryItem("New Set..."));
		list.add(new NewSetItem());
		SharedPreferences prefs = ReactionFlashApplication.getPreferences();
		String json = prefs.getString("UserLists", null);
		if (json != null) {
			list.addAll(ReactionSet.fromJsonArray(json));
		}

		// The flag is stored even when no favorites are found, so the legacy import runs once.
		if (!prefs.getBoolean("v3LegacyFavoritesImportedKey", false)) {
			Set<String> favoriteIds = prefs.getStringSet(
					"FavoriteContentPreferenceKey", new HashSet());
			if (favoriteIds.size() > 0) {
				Set<String> ids = new HashSet();

				// Legacy entries wrap the id: drop the 4-character prefix and the last character.
				String favoriteId;
				// Each entry needs at least five characters, or substring throws; for a
				// 10-character entry the characters at indexes 4 through 8 are kept.
				for (Iterator favoriteIterator = favoriteIds.iterator(); favoriteIterator.hasNext(); ids
						.add(favoriteId.substring(4, favoriteId.length() - 1))) {
					favoriteId = (String) favoriteIterator.next();
				}

				// Saved at once: My Sets is still being built, so saveUserLists can't run yet.
				list.add(new ReactionSet("Favorites", ids));
				writeUserLists(list);
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("v3LegacyFavoritesImportedKey", true);
			editor.apply();
		}

		return list;
	}

	@Override
	public NamedItem matchById(String itemId) {
		// A match on this group itself comes first; otherwise children are searched depth first in
		// list order, and the first hit is returned, or null.
		NamedItem item = super.matchById(itemId);
		if (item != null) {
			return item;
		}

		Iterator it = this.items.iterator();
		NamedItem otherItem;
		do {
			if (!it.hasNext()) {
				return null;
			}
			otherItem = (NamedItem) it.next();
		} while ((item = otherItem.matchById(itemId)) == null);

		return item;
	}

	/**
	 * Compares ids rather than references, so a rebuilt copy of a set is still found; -1 when
	 * absent.
	 */
	public int indexOf(NamedItem item) {
		for (int i = 0; i < this.items.size(); i++) {
			NamedItem other = (NamedItem) this.items.get(i);
			if (other.getId().equals(item.getId())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * The item joins this registry's list, but saveUserLists stores the My Sets list.
	 */
	public void addItem(ReactionSet item) {
		this.items.add(item);
		saveUserLists();
	}

	public void removeItem(ReactionSet item) {
		// remove uses equals and drops only the first equal element; an absent item leaves the
		// list as it was before saving.
		this.items.remove(item);
		saveUserLists();
	}

	/**
	 * True only for registries named "Library", the name getLibrary gives them.
	 */
	public boolean isLibrary() {
		return this.getName().equals("Library");
	}
}
