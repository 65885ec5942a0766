package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.QueryAccess;

/**
 * Query by filter on Parent Id: Find all record that are children of the given parent.
 * <br/><br/>
 * Example use:<br/>
 * <pre><code>
 * Id parentId;
 * DSQuery.Query query = Queries.getMaster(QueryByFilterIdChildren.class).create(DSQuery.Projection.create(DTId.class),
 * parentId);
 * Optional<GetAccessGuard<DTId>> accessGuard = access.getValue(DTId.class, query);
 * return accessGuard.isValid() ? accessGuard.getValue().getId() : null;
 * </code></pre>
 * <br/>
 * Note: any input Query must contain exactly one filter on Parent Id with IS compaartor. No other filters,
 * search terms or sorting allower.
 */
public final class QueryByFilterIdChildren extends AbsBasicQuery<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess>
{
    /**
     * Matches a query whose only filter is Is on DTParentId, whatever the parent value.
     */
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm
            .fromExpression(DSQuery.FilterComparator.Is, DTParentId.class);

    /**
     * Package-private; obtain the shared instance through Queries.getMaster.
     */
    QueryByFilterIdChildren() {
    }

    /**
     * Create a query by parent id filter for input [projection] using a specific parent [id].
     */
    public DSQuery.Query create(DSQuery.Projection projection, Id id) {
        // Builds one Is filter on DTParentId with no sorting, the shape getFilter accepts.
        return DSQuery.Query.create(projection,
                DSQuery.FilterBuilder.declare()
                        .where(DTParentId.class).is(id)
                        .finish(), DSQuery.SortingBuilder.none());
    }

    @Override
    protected PrototypeFilteringTerm getFilter() {
        return mFilter;
    }

    /**
     * Reached only for queries that passed the DTParentId prototype check.
     */
    @Override
    protected QueryByFilterIdChildrenAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterIdChildrenAccess(query);
    }

    /**
     * Shared by every parent-id master here, since each puts the DTParentId filter first.
     */
    public static class QueryByFilterIdChildrenAccess extends QueryAccess {

        QueryByFilterIdChildrenAccess(DSQuery.Query query) {
            super(query);
        }

        /**
         * Directive 0 is the DTParentId filter; the other masters keep it first so this stays
         * valid.
         */
        public Id getParentId() {
            DSQuery.FilterDirective<Id> directive = (DSQuery.FilterDirective<Id>)
                    getQuery().getFilter().getDirectives().get(0);
            return directive.getValue();
        }
    }

}
