package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.PrototypeSortingTerm;

/**
 * Same as QueryByFilterIdChildren but with additional sorting on Last Mod Descending.
 *
 * Note: any input Query must contain exactly one filter on Parent Id with IS comparator.
 * Additionally, there must be a single sort on Last Mod Descending. No other filters,
 * search terms allowed.
 */
public final class QueryByFilterIdChildrenSortLastModDsc extends AbsBasicQuery<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess>
{
    /**
     * One Is filter on DTParentId; the value is ignored when matching.
     */
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm.fromExpression(
            DSQuery.FilterComparator.Is, DTParentId.class);
    /**
     * Only a single descending DTLastMod sort is accepted.
     */
    private PrototypeSortingTerm mSorting = PrototypeSortingTerm.create(DTLastMod.class,
            DSQuery.SortingDirection.Descending);

    /**
     * Package-private; obtain the shared instance through Queries.getMaster.
     */
    QueryByFilterIdChildrenSortLastModDsc() {
    }

    /**
     * Builds one parent Is filter and a descending DTLastMod sort, matching the prototypes.
     */
    public DSQuery.Query create(DSQuery.Projection projection, Id id) {
        return DSQuery.Query.create(projection,
                DSQuery.FilterBuilder.declare()
                        .where(DTParentId.class).is(id)
                        .finish(),
                DSQuery.SortingBuilder.declare()
                        .sortBy(DTLastMod.class, DSQuery.SortingDirection.Descending)
                        .finish());
    }

    /**
     * Returns the stored descending prototype instead of the none() default.
     */
    @Override
    protected PrototypeSortingTerm getSorting() {
        return mSorting;
    }

    @Override
    protected PrototypeFilteringTerm getFilter() {
        return mFilter;
    }

    /**
     * The parent id is read from directive 0, the only filter.
     */
    @Override
    protected QueryByFilterIdChildren.QueryByFilterIdChildrenAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterIdChildren.QueryByFilterIdChildrenAccess(query);
    }

}
