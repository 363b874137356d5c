/*
 * Maps each filter choice to a clause over the StatsStore read, tested and mastered lists, and to
 * a display label. toFilterClause negates membership in the included set. When the second set is
 * non-null, it ANDs on membership in that set as well. For example, FilterUntested keeps reactions
 * outside the tested list but inside the read list.
 */
package app.drawing;

import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionFlashApplication;

import java.util.HashSet;
import java.util.Set;

public enum ReactionFilter {
    FilterOff(0),
    FilterUnread(1),
    FilterUntested(2),
    FilterUnmastered(3),
    FilterMastered(4);

    private final String[] labels;
    private final int index;

    /**
     * Every constant loads the label array from the app resources when the enum is initialised, so
     * the resources must be available by then.
     */
    private ReactionFilter(final int index) {
        this.labels = ReactionFlashApplication.getAppResources().getStringArray(R.array.filter_array);
        this.index = index;
    }

    public Set getIncludedIds() {
        if(this == FilterUnread)
            return StatsStore.getInstance().getSet("StatisticsRead");

        if(this == FilterUntested)
            return StatsStore.getInstance().getSet("StatisticsTested");

        if(this == FilterUnmastered)
            return StatsStore.getInstance().getSet("StatisticsMastered");

        return new HashSet();
    }

    /**
     * Null for FilterUnread leaves the clause as the negation alone. FilterOff never reaches this
     * method through toFilterClause.
     */
    public Set getExcludedIds() {
        if(this == FilterUnread)
            return null;

        if(this == FilterUntested)
            return StatsStore.getInstance().getSet("StatisticsRead");

        if(this == FilterUnmastered)
            return StatsStore.getInstance().getSet("StatisticsTested");

        if(this == FilterMastered)
            return StatsStore.getInstance().getSet("StatisticsMastered");

        return new HashSet();
    }

    public Boolean isActive() {
        return this != FilterOff;
    }

    public String toFilterClause() {
        if(!isActive())
            return null;

        final Set includedIds = getIncludedIds();
        final Set excludedIds = getExcludedIds();
        String clause = SqlClauses.not(Reaction.buildIdentifierFilter(includedIds));

        if(excludedIds != null) {
            clause = SqlClauses.and(clause, Reaction.buildIdentifierFilter(excludedIds));
        }

        return clause;
    }

    public String getLabel() {
        return this.labels[this.index];
    }
}
