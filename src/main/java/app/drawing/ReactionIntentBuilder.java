/*
 * Turns reaction and set ids into share links and share text, and parses those links back out of
 * incoming VIEW intents. The scheme, host and base path come from string resources, so buildUrl
 * and parse agree only while those resources agree. Ids travel as a single comma-joined "id" query
 * value and are kept in a set, so duplicates collapse and their order is lost.
 */
package app.drawing;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import ch.miledex.reactionflash.ReactionFlashApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ReactionIntentBuilder {
	public static final String reactionAction = "reaction";
	public static final String reactionSetAction = "reactionset";
	public static String shareTitle;
	public static String shareChooserTitle;
	private final String path;
	private final Set ids;

	public ReactionIntentBuilder(String path, String id) {
		this.path = path;
		this.ids = new HashSet();
		this.ids.add(id);
	}

	public ReactionIntentBuilder(String path, Set ids) {
		this.path = path;
		// Copied, so later changes to the caller's set don't reach this builder.
		this.ids = new HashSet(ids);
	}

	/**
	 * Accepts only VIEW intents whose host and path match the configured link resources and that
	 * carry an "id" parameter. Anything else gives null.
	 */
	public static ReactionIntentBuilder parse(Intent launchingIntent) {
		Uri uri = launchingIntent.getData();
		String action = launchingIntent.getAction();
		if (action != null && uri != null
				&& action.equals(Intent.ACTION_VIEW)) {
			// Same resources that buildUrl writes for host and base path, so links this class
			// builds pass the check below.
			String webUrlHost = getAppResources().getString(2131886161);
			String webUrlPath = getAppResources().getString(2131886163);
			if (uri.getHost().equals(webUrlHost)
					&& uri.getPath().startsWith(webUrlPath)
					&& uri.getQueryParameter("id") != null) {
				// The segment after the last slash is the link kind, as written by buildUrl.
				String path = lastPathSegment(uri);
				Set idSet = getIds(uri);
				return new ReactionIntentBuilder(path, idSet);
			}
		}

		return null;
	}

	/**
	 * "/a/b" splits into "", "a", "b" and gives "b"; a trailing slash adds no segment, and "/"
	 * alone gives an empty array and so "".
	 */
	public static String lastPathSegment(Uri uri) {
		String[] segments = uri.getPath().split("/");
		return segments.length > 0 ? segments[segments.length - 1] : "";
	}

	/**
	 * "12,34,12" gives the set {"12", "34"}.
	 */
	public static Set getIds(Uri uri) {
		String joinedIds = uri.getQueryParameter("id");
		String[] ids = joinedIds.split(",");
		return new HashSet(Arrays.asList(ids));
	}

	static Resources getAppResources() {
		return ReactionFlashApplication.getInstance().getResources();
	}

	/**
	 * For path "reactionset" and ids {"5"} this yields scheme, "://", host, base path, then
	 * "/reactionset?id=5". If path has no slash, parse on this URL gives back the same path and
	 * ids.
	 */
	public String buildUrl() {
		String scheme = getAppResources().getString(2131886164);
		String webUrlHost = getAppResources().getString(2131886161);
		String webUrlPath = getAppResources().getString(2131886163);
		String idsQueryValue = TextUtils.join(",", this.ids);
		return scheme.concat("://").concat(webUrlHost).concat(webUrlPath)
				.concat("/").concat(this.path).concat("?id=")
				.concat(idsQueryValue);
	}

	/**
	 * With several ids, which one comes first depends on HashSet iteration order; an empty set
	 * makes next() throw.
	 */
	public String firstId() {
		return (String) this.ids.iterator().next();
	}

	public Set getIdSet() {
		return this.ids;
	}

	/**
	 * A leading space, the resource line, a blank line, then the URL.
	 */
	public String buildShareText() {
		String line2 = getAppResources().getString(2131886311);
		return " " + line2 + "\n\n" + this.buildUrl();
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * The share intent for a reaction or set of the given title.
	 */
	public Intent build(String title) {
		// EXTRA_TEXT gets the title followed by the share text; the subject comes from shareTitle.
		Intent shareIntent = createShareIntent(title);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		return shareIntent;
	}

	public Intent createShareIntent(String extraHtml) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				extraHtml + this.buildShareText());
		shareIntent.setType("text/plain");
		return shareIntent;
	}

	static {
		// Runs at class initialization, so the application instance must be reachable before this
		// class is first used.
		shareTitle = getAppResources().getString(2131886165);
		shareChooserTitle = getAppResources().getString(2131886162);
	}

}
