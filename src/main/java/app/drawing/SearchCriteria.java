/*
 * Singleton search set whose filter follows a free-text query.
 */
package app.drawing;

public class SearchCriteria extends ReactionSet {
	private static SearchCriteria instance;
	private String query;

	public SearchCriteria(String name, String filter) {
		super(name, filter);
	}

	public static synchronized SearchCriteria getInstance() {
		if (instance == null) {
			instance = new SearchCriteria("Search", (String) null);
		}

		return instance;
	}

	public boolean hasQuery() {
		return this.query != null && this.query.length() > 0;
	}

	public void setQuery(String query) {
		this.query = query;
		this.applyFilter(this.buildQueryClause());
	}

	public String getQuery() {
		return this.query;
	}

	/**
	 * Matches the query inside ZNAME or ZAKA; an empty or null query gives null.
	 */
	public String buildQueryClause() {
		return this.hasQuery() ? SqlClauses.or(
				SqlClauses.containsGlob("ZNAME", this.query),
				SqlClauses.containsGlob("ZAKA", this.query)) : null;
	}

	@Override
	public Boolean isFiltered() {
		return Boolean.valueOf(super.isFiltered().booleanValue()
				|| this.hasQuery());
	}
}
