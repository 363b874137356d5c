/*
 * Keeps three sets of reaction identifiers in memory, keyed by the names in statKeys, and persists
 * them as string sets in the application's SharedPreferences. The single instance loads all the
 * sets when it is first created. addId, removeId and containsId work only on the in-memory sets,
 * and changes reach storage only when saveAll is called.
 */
package app.drawing;

import android.content.SharedPreferences;

import ch.miledex.reactionflash.ReactionFlashApplication;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StatsStore {
    private final Map statsByKey;

    public static final String[] statKeys = {
            "StatisticsRead",
            "StatisticsTested",
            "StatisticsMastered"
    };

    private StatsStore() {
        super();
        this.statsByKey = new HashMap();
        this.loadAll();
    }

    private void loadSet(String key) {
        SharedPreferences prefs = ReactionFlashApplication.getPreferences();
        Set defaultValue = new HashSet();
        Set value = prefs.getStringSet(key, defaultValue);
        // Copied into a new HashSet so later edits never touch the set the preferences returned; a
        // missing key gives an empty set.
        Set stats = new HashSet(value);
        statsByKey.put(key, stats);
    }

    private void saveSet(String key) {
        SharedPreferences prefs = ReactionFlashApplication.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // A copy is stored so that later edits to the in-memory set do not alter what was handed
        // to the editor; commit writes synchronously.
        Set tmp = new HashSet((Collection) statsByKey.get(key));
        editor.putStringSet(key, tmp);
        editor.commit();
    }

    private static StatsStore instance = null;

    public static synchronized StatsStore getInstance() {
        if (instance == null) instance = new StatsStore();
        return instance;
    }

    public void addId(String key, Reaction r) {
        Set stats = getSet(key);
        // Identifiers are stored as decimal strings because preference sets hold only strings.
        stats.add(String.valueOf(r.identifier));
    }

    public Boolean containsId(String key, Reaction r) {
        Set stats = getSet(key);
        return (stats.contains(String.valueOf(r.identifier)));
    }

    public void removeId(String key, Reaction r) {
        Set stats = getSet(key);
        stats.remove(String.valueOf(r.identifier));
    }

    public void loadAll() {
        for (String key : statKeys) {
            this.loadSet(key);
        }
    }

    public void saveAll() {
        for (String key : statKeys) {
            this.saveSet(key);
        }
    }

    public Set getSet(String key) {
        // Returns null for any key not in statKeys, since only those keys are loaded.
        return (Set) this.statsByKey.get(key);
    }
}
