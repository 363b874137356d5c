/*
 * Builds SQL WHERE-clause fragments as plain strings. The combinators wrap each operand in
 * parentheses, so nested results keep their intended precedence. containsGlob lowercases both the
 * column and the pattern to get a case-insensitive substring match that also ignores accents on
 * vowels.
 */
package app.drawing;

import android.text.TextUtils;

import java.util.Set;

public abstract class SqlClauses {
	/**
	 * "[" is escaped before the vowel classes are inserted so that their own brackets are left
	 * untouched. For example, "a[" becomes "[aáàäâã][[]".
	 */
	public static String escapeGlob(String base) {
		// Each vowel matches its accented variants; GLOB wildcards and brackets are matched
		// literally.
		return base.toLowerCase()
				.replace("[", "[[]")
				.replaceAll("[aáàäâã]", "\\[aáàäâã\\]")
				.replaceAll("[eéèëê]", "\\[eéèëê\\]")
				.replaceAll("[iíìî]", "\\[iíìî\\]")
				.replaceAll("[oóòöôõ]", "\\[oóòöôõ\\]")
				.replaceAll("[uúùüû]", "\\[uúùüû\\]")
				.replace("*", "[*]")
				.replace("?", "[?]")
				;
	}

	public static String and(String a, String b) {
		return String.format("(%s) AND (%s)", a, b);
	}

	/**
	 * Elements are joined with ", " exactly as their toString gives them, without quoting.
	 */
	public static String inClause(String field, Set inList) {
		return String.format("%s IN (%s)", field, TextUtils.join(", ", inList));
	}

	public static String containsGlob(String field, String glob) {
		// Single quotes are doubled after glob escaping so the pattern fits inside a SQL string
		// literal. For example, "o'" yields GLOB '*[oóòöôõ]''*'.
		return "lower (" + field + ") GLOB '*" + escapeGlob(glob).replace("'", "''") + "*'";
	}

	public static String not(String term) {
		return String.format("NOT (%s)", term);
	}

	public static String or(String a, String b) {
		return String.format("(%s) OR (%s)", a, b);
	}
}
