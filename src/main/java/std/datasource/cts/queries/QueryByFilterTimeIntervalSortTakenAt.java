/*
 * Recognises queries filtered on a DTTakenAt range, a larger-than bound followed by a smaller-than
 * bound, and exposes both bounds through an access object. The filter prototype is built once in
 * the constructor, and AbsBasicQuery.apply compares each incoming query's filter against it before
 * creating the access.
 */
package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.QueryAccess;

public class QueryByFilterTimeIntervalSortTakenAt
        extends AbsBasicQuery<QueryByFilterTimeIntervalSortTakenAt.QueryByFilterTimeIntervalSortTakenAtAccess>
{
    private PrototypeFilteringTerm mFilter;

    QueryByFilterTimeIntervalSortTakenAt() {
        mFilter  = PrototypeFilteringTerm.fromExpression(
                DSQuery.FilterBuilder.declare()
                        .where(DTTakenAt.class).isLargerThan(0L)
                        .and()
                        .where(DTTakenAt.class).isSmallerThan(0L)
                        .finish());
    }

    @Override
    protected PrototypeFilteringTerm getFilter() {
        return mFilter;
    }

    @Override
    protected QueryByFilterTimeIntervalSortTakenAtAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterTimeIntervalSortTakenAtAccess(query);
    }

    public static class QueryByFilterTimeIntervalSortTakenAtAccess extends QueryAccess {

        public QueryByFilterTimeIntervalSortTakenAtAccess(DSQuery.Query query) {
            super(query);
        }

        /**
         * Index 0 is the larger-than directive, the interval start, in the order the prototype
         * declares it; the value is unboxed to long, so a null would throw.
         */
        public long getIntervalStart() {
            DSQuery.FilterDirective<Long> directive = (DSQuery.FilterDirective<Long>)
                    getQuery().getFilter().getDirectives().get(0);
            return directive.getValue();
        }

        /**
         * Index 1 is the smaller-than directive; for a filter larger than 100 and smaller than 200
         * this returns 200.
         */
        public long getIntervalStop() {
            DSQuery.FilterDirective<Long> directive = (DSQuery.FilterDirective<Long>)
                    getQuery().getFilter().getDirectives().get(1);
            return directive.getValue();
        }

    }

}
