/*
 * Describes the expected grouping of a query as the ordered list of Field classes it groups by,
 * taken from a Grouping built by DSQuery.GroupingBuilder. isPrototypeOf accepts a grouping only if
 * it lists the same classes, by reference, in the same order.
 */
package std.datasource.cts;

import java.util.List;

import std.Collections;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.ds.DSQuery;

public class PrototypeGroupingTerm {

    /**
     * Matches only groupings with no fields.
     */
    private final static PrototypeGroupingTerm NONE = new PrototypeGroupingTerm(Collections.emptyList());

    public static PrototypeGroupingTerm none() {
        return NONE;
    }

    @SafeVarargs
    public static PrototypeGroupingTerm create(Class<? extends Field<?>>... groupBy) {
        DSQuery.Grouping grouping = DSQuery.GroupingBuilder.groupBy(groupBy);
        return new PrototypeGroupingTerm(grouping.getGroupingFields());
    }

    private List<Class<? extends Field>> mGroupBy;

    private PrototypeGroupingTerm(List<Class<? extends Field>> groupBy) {
        mGroupBy = groupBy;
    }

    public boolean isPrototypeOf(DSQuery.Grouping grouping) {
        if (grouping.getGroupingFields().size() != mGroupBy.size()) {
            return false;
        }

        // Order matters: grouping by A then B does not match a prototype for B then A.
        for (int groupFieldIndex = 0; groupFieldIndex < grouping.getGroupingFields().size(); ++groupFieldIndex) {
            if (grouping.getGroupingFields().get(groupFieldIndex) != mGroupBy.get(groupFieldIndex)) {
                return false;
            }
        }
        return true;
    }
}
