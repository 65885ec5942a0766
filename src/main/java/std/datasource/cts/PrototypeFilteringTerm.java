/*
 * Describes the expected shape of a query filter as an ordered list of PrototypeFiltering steps.
 * The list is built from a single comparator and field, or copied from an existing DSQuery.Filter.
 * isPrototypeOf checks a concrete filter against this shape position by position and ignores the
 * values being compared.
 */
package std.datasource.cts;

import java.util.ArrayList;
import java.util.List;

import std.Collections;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.ds.DSQuery;

public class PrototypeFilteringTerm {

    /**
     * A shared instance with no steps; it matches only filters with zero directives.
     */
    private final static PrototypeFilteringTerm NONE = new PrototypeFilteringTerm(Collections.emptyList());

    public static PrototypeFilteringTerm none() {
        return NONE;
    }

    public static PrototypeFilteringTerm fromExpression(DSQuery.FilterComparator comparator, Class<? extends Field<?>> type) {
        List<PrototypeFiltering<?>> l = new ArrayList<>(1);
        // A single step ends the expression, hence the Finish connector. A filter matches it only
        // if its one directive also carries Finish.
        l.add(new PrototypeFiltering<>(comparator, type, DSQuery.FilterConnector.Finish));
        return new PrototypeFilteringTerm(
                l
        );
    }

    public static PrototypeFilteringTerm fromExpression(DSQuery.Filter filter) {
        // Keeps the order of the directives, because isPrototypeOf compares steps by position.
        List<PrototypeFiltering<?>> l = new ArrayList<>(filter.getDirectives().size());
        for (DSQuery.FilterDirective<?> directive : filter.getDirectives()) {
            l.add(new PrototypeFiltering<>(directive));
        }
        return new PrototypeFilteringTerm(l);
    }

    private final List<PrototypeFiltering<?>> mFilterTerms;

    private PrototypeFilteringTerm(List<PrototypeFiltering<?>> filterTerms) {
        // Copies the list into a new ArrayList, so later changes to the caller's list do not reach
        // this term.
        mFilterTerms = Collections.unmodifiableList(new ArrayList<>(filterTerms));
    }

    public boolean isPrototypeOf(DSQuery.Filter filter) {
        // Lengths are checked first. For example, a term with two steps rejects a filter with one
        // or three directives before any step is compared.
        if (filter.getDirectives().size() != mFilterTerms.size()) {
            return false;
        }
        for (int filterIndex = 0; filterIndex < mFilterTerms.size(); ++filterIndex) {
            DSQuery.FilterDirective<?> directive = filter.getDirectives().get(filterIndex);
            PrototypeFiltering<?> prototypeFiltering = mFilterTerms.get(filterIndex);

            // the following entities are compared by reference
            if (!(directive.getComparator() == prototypeFiltering.getComparator())) {
                return false;
            }
            if (!(directive.getConnector() == prototypeFiltering.getConnector())) {
                return false;
            }
            // The Field classes must be identical, so a directive on a subclass of the prototype's
            // field does not match.
            if (!(directive.getType() == prototypeFiltering.getType())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PrototypeFilteringTerm.class != o.getClass()) return false;

        PrototypeFilteringTerm that = (PrototypeFilteringTerm) o;

        // List equality delegates to PrototypeFiltering.equals, which compares the same three
        // parts that isPrototypeOf checks.
        return mFilterTerms != null ? mFilterTerms.equals(that.mFilterTerms) : that.mFilterTerms == null;
    }

    @Override
    public int hashCode() {
        return mFilterTerms != null ? mFilterTerms.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PrototypeFilteringExpression{" +
                "mFilterTerms=" + mFilterTerms +
                '}';
    }
}
