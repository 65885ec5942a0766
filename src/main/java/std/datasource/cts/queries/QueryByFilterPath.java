package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.QueryAccess;

/**
 * Query by filter on Path: Find record with matching Path.
 * <br/><br/>
 * Example use:<br/>
 * <pre><code>
 * Path somePath;
 * DSQuery.Query query = Queries.getMaster(QueryByFilterPath.class).create(DSQuery.Projection.create(DTPath.class),
 * somePath);
 * Optional<GetAccessGuard<DTPath>> accessGuard = access.getValue(DTPath.class, query);
 * return accessGuard.isValid() ? accessGuard.getValue().getPath() : null;
 * </code></pre>
 * <br/>
 * Note: any input Query must contain exactly one filter on Path with IS compaartor. No other filters,
 * search terms or sorting allower.
 */
public final class QueryByFilterPath extends AbsBasicQuery<QueryByFilterPath.QueryByFilterPathAccess> {

    /**
     * Matches a query whose only filter is Is on DTPath, whatever the path value.
     */
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm
            .fromExpression(DSQuery.FilterComparator.Is, DTPath.class);

    /**
     * Package-private; obtain the shared instance through Queries.getMaster.
     */
    QueryByFilterPath() {
    }

    @Override
    protected PrototypeFilteringTerm getFilter() {
        return mFilter;
    }

    /**
     * Reached only for queries that passed the DTPath prototype check.
     */
    @Override
    protected QueryByFilterPathAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterPathAccess(query);
    }

    /**
     * Create a query by path filter for input [projection] using a specific path [path].
     */
    public DSQuery.Query create(DSQuery.Projection projection, Path path) {
        // Builds exactly the shape getFilter accepts: one Is filter on DTPath, no sorting.
        return DSQuery.Query.create(projection,
                DSQuery.FilterBuilder.declare()
                        .where(DTPath.class).is(path)
                        .finish(), DSQuery.SortingBuilder.none());
    }

    /**
     * Read-side view of a query accepted by QueryByFilterPath.
     */
    public static class QueryByFilterPathAccess extends QueryAccess {

        QueryByFilterPathAccess(DSQuery.Query query) {
            super(query);
        }

        /**
         * Directive 0 is the DTPath filter, the only one the prototype allows.
         */
        public Path getPath() {
            DSQuery.FilterDirective<Path> directive = (DSQuery.FilterDirective<Path>)
                    getQuery().getFilter().getDirectives().get(0);
            return directive.getValue();
        }
    }

}
