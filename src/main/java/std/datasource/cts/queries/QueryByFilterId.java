package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.QueryAccess;

/**
 * Query by filter on Id: Find record with matching Id.
 * <br/><br/>
 * Example use:<br/>
 * <pre><code>
 * Id someId;
 * DSQuery.Query query = Queries.getMaster(QueryByFilterId.class).create(DSQuery.Projection.create(DTId.class),
 * someId);
 * Optional<GetAccessGuard<DTId>> accessGuard = access.getValue(DTId.class, query);
 * return accessGuard.isValid() ? accessGuard.getValue().getId() : null;
 * </code></pre>
 * <br/>
 * Note: any input Query must contain exactly one filter on Id with IS compaartor. No other filters,
 * search terms or sorting allower.
 */
public final class QueryByFilterId extends AbsBasicQuery<QueryByFilterId.QueryByFilterIdAccess>
{
    /**
     * Matches a query whose only filter is Is on DTId, whatever the id value.
     */
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm
              .fromExpression(DSQuery.FilterComparator.Is, DTId.class);

    /**
     * Package-private; obtain the shared instance through Queries.getMaster.
     */
    QueryByFilterId() {
    }

    /**
     * Create a query by id filter for input [projection] using specific [id].
     */
    public DSQuery.Query create(DSQuery.Projection projection, Id id) {
        // Builds exactly the shape that getFilter accepts: one Is filter on DTId, no sorting.
        return DSQuery.Query.create(projection,
                DSQuery.FilterBuilder.declare()
                        .where(DTId.class).is(id)
                        .finish(), DSQuery.SortingBuilder.none());
    }

    /**
     * Reached only for queries that passed the DTId prototype check.
     */
    @Override
    protected QueryByFilterIdAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterIdAccess(query);
    }

    @Override
    protected PrototypeFilteringTerm getFilter() {
        return mFilter;
    }

    /**
     * Read-side view of a query accepted by QueryByFilterId.
     */
    public static class QueryByFilterIdAccess extends QueryAccess {

        QueryByFilterIdAccess(DSQuery.Query query) {
            super(query);
        }

        /**
         * Directive 0 is the DTId Is filter, as the prototype allows only that one filter.
         */
        public Id getId() {
            DSQuery.FilterDirective<Id> directive = (DSQuery.FilterDirective<Id>)
                    getQuery().getFilter().getDirectives().get(0);
            return directive.getValue();
        }
    }
}
