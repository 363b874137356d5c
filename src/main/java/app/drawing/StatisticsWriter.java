/*
 * Keeps the refresher session, a reaction set stored as JSON under "RefresherDeck". markAnswer
 * only buffers ids: ids marked false wait to be added, ids marked true wait to be removed.
 * saveSession applies both buffers to the set, clears them and writes the result, so answers reach
 * the set and preferences only when it runs.
 */
package app.drawing;

import android.content.SharedPreferences;

import ch.miledex.reactionflash.ReactionFlashApplication;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsWriter extends ReactionSet {
	private static StatisticsWriter instance;
	HashSet pendingIds = new HashSet();
	HashSet completedIds = new HashSet();

	public StatisticsWriter(String name, Set reactions) {
		super(name, reactions);
		this.setSelected(true);
	}

	/**
	 * Reads the name from "n" and the ids from array "r"; a missing or mistyped key gives null.
	 */
	static StatisticsWriter fromSessionJson(JSONObject json) {
		try {
			String name = json.getString("n");
			Set reactions = new HashSet();
			JSONArray array = json.getJSONArray("r");

			for (int i = 0; i < array.length(); ++i) {
				reactions.add(array.getString(i));
			}

			return new StatisticsWriter(name, reactions);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Falls back to an empty "Refresher Session" when the preference is empty, is not valid JSON or
	 * lacks the name or ids.
	 */
	public static synchronized StatisticsWriter getInstance() {
		if (instance == null) {
			String session = ReactionFlashApplication.getPreferences()
					.getString("RefresherDeck", "");
			if (session.length() > 0) {
				try {
					instance = fromSessionJson(new JSONObject(session));
				} catch (JSONException e) {
					// left null: the empty session below
				}
			}
			if (instance == null) {
				instance = new StatisticsWriter("Refresher Session",
						new HashSet());
			}
		}

		return instance;
	}

	/**
	 * Buffers are cleared right after use, so each answer is applied once.
	 */
	public void saveSession() {
		this.addReactions(this.pendingIds);
		this.pendingIds.clear();
		this.removeReactions(this.completedIds);
		this.completedIds.clear();
		SharedPreferences.Editor edit = ReactionFlashApplication
				.getPreferences().edit();
		edit.putString("RefresherDeck", this.toJson().toString());
		edit.apply();
	}

	/**
	 * The id enters one buffer and leaves the other, so the latest answer wins; false then true
	 * for 42 leaves 42 only in completedIds, and the next save removes it.
	 */
	public void markAnswer(Reaction reaction, Boolean choice) {
		String identifier = String.valueOf(reaction.identifier);
		(choice.booleanValue() ? this.completedIds : this.pendingIds)
				.add(identifier);
		(choice.booleanValue() ? this.pendingIds : this.completedIds)
				.remove(identifier);
	}

}
