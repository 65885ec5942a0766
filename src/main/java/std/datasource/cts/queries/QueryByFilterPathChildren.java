/*
 * Builds queries that filter on one parent path with an Is comparison and no sorting, and
 * recognises such queries by matching them against mFilter. Through AbsBasicQuery.apply, a
 * matching query is wrapped in an access object that reads the parent path back out.
 */
package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.QueryAccess;

public class QueryByFilterPathChildren extends AbsBasicQuery<QueryByFilterPathChildren.QueryByFilterPathChildrenAccess>
{
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm.fromExpression(
            DSQuery.FilterComparator.Is, DTParentPath.class);

    QueryByFilterPathChildren() {
    }

    public DSQuery.Query create(DSQuery.Projection projection, Path path) {
        return DSQuery.Query.create(projection,
                DSQuery.FilterBuilder.declare()
                        .where(DTParentPath.class).is(path)
                        .finish(), DSQuery.SortingBuilder.none());
    }

    @Override
    protected PrototypeFilteringTerm getFilter() {
        return mFilter;
    }

    @Override
    protected QueryByFilterPathChildrenAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterPathChildrenAccess(query);
    }

    public static class QueryByFilterPathChildrenAccess extends QueryAccess
    {
        QueryByFilterPathChildrenAccess(DSQuery.Query query) {
            super(query);
        }

        /**
         * Reads the first filter directive, which holds the path passed to create; apply only
         * builds this access after the query's filter matched mFilter.
         */
        public Path getParentPath() {
            DSQuery.FilterDirective<Path> directive = (DSQuery.FilterDirective<Path>)
                    getQuery().getFilter().getDirectives().get(0);
            return directive.getValue();
        }
    }

}
