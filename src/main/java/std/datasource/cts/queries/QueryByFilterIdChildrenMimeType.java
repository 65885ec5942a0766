package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.PrototypeSortingTerm;

/**
 * Same as QueryByFilterIdChildren but with additional MimeType filter.
 *
 * Note: any input Query must contain exactly two filter on Parent Id with IS comparator and Mime with IS
 * comparator. No other filters, search terms or sorting allower.
 */
public class QueryByFilterIdChildrenMimeType extends AbsBasicQuery<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess>
{
    /**
     * The null values only shape the prototype; a parent Is filter followed by a mime type Is
     * filter.
     */
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm.fromExpression(
            DSQuery.FilterBuilder.declare()
                    .where(DTParentId.class).is(null)
                    .and()
                    .where(DTMimeType.class).is(null)
                    .finish());

    /**
     * Package-private; obtain the shared instance through Queries.getMaster.
     */
    QueryByFilterIdChildrenMimeType() {
    }

    /**
     * The filter order must match the prototype, with the parent id first for getParentId.
     */
    public DSQuery.Query create(DSQuery.Projection projection, Id id, DTMimeType.MimeType type) {
        return DSQuery.Query.create(projection,
                DSQuery.FilterBuilder.declare()
                        .where(DTParentId.class).is(id)
                        .and()
                        .where(DTMimeType.class).is(type)
                        .finish(), DSQuery.SortingBuilder.none());
    }

    /**
     * Restates the default: no sorting may be present.
     */
    @Override
    protected PrototypeSortingTerm getSorting() {
        return PrototypeSortingTerm.none();
    }

    @Override
    protected PrototypeFilteringTerm getFilter() {
        return mFilter;
    }

    /**
     * Reuses the parent-id accessor, since DTParentId stays directive 0.
     */
    @Override
    protected QueryByFilterIdChildren.QueryByFilterIdChildrenAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterIdChildren.QueryByFilterIdChildrenAccess(query);
    }

}
