/*
 * Describes the expected sorting of a query as a list of SortingDirective values, either empty or
 * holding one field with a direction. isPrototypeOf checks a concrete DSQuery.Sorting against this
 * list position by position.
 */
package std.datasource.cts;

import java.util.ArrayList;
import java.util.List;

import std.Collections;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.ds.DSQuery;

public class PrototypeSortingTerm {

    /**
     * Matches only sortings with no entries.
     */
    private static final PrototypeSortingTerm NONE = new PrototypeSortingTerm(Collections.emptyList());

    public static PrototypeSortingTerm none() {
        return NONE;
    }

    public static <T extends Field<?>> PrototypeSortingTerm create(Class<T> field, DSQuery.SortingDirection direction) {
        ArrayList<DSQuery.SortingDirective> l = new ArrayList<>(1);
        l.add(DSQuery.SortingDirective.create(field, direction));
        return new PrototypeSortingTerm(l);
    }

    private final List<DSQuery.SortingDirective> mSortingExpressions;

    private PrototypeSortingTerm(List<DSQuery.SortingDirective> sortingExpressions) {
        mSortingExpressions = sortingExpressions;
    }

    public boolean isPrototypeOf(DSQuery.Sorting sorting) {
        if (sorting.getSortings().size() != mSortingExpressions.size()) {
            return false;
        }
        for (int index = 0; index < sorting.getSortings().size(); ++index) {
            // Unlike the filtering and grouping terms, this check relies on
            // SortingDirective.equals rather than reference comparison, so that method decides
            // what counts as a match.
            if (!sorting.getSortings().get(index).equals(mSortingExpressions.get(index))) {
                return false;
            }
        }
        return true;
    }
}
