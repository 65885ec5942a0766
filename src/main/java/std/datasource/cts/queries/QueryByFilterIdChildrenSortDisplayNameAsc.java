package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.PrototypeSortingTerm;

/**
 * Same as QueryByFilterIdChildren but with additional sorting on DisplayName Ascending.
 *
 * Note: any input Query must contain exactly one filter on Parent Id with IS comparator.
 * Additionally, there must be a single sort display name ascending. No other filters, search
 * terms allowed.
 */
public final class QueryByFilterIdChildrenSortDisplayNameAsc extends AbsBasicQuery<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess>
{
    /**
     * One Is filter on DTParentId, as in QueryByFilterIdChildren.
     */
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm.fromExpression(
            DSQuery.FilterComparator.Is, DTParentId.class);

    /**
     * Package-private; obtain the shared instance through Queries.getMaster.
     */
    QueryByFilterIdChildrenSortDisplayNameAsc() {
    }

    /**
     * Builds a new prototype on each apply; requires a single ascending DTDisplayName sort.
     */
    @Override
    protected PrototypeSortingTerm getSorting() {
        return PrototypeSortingTerm.create(DTDisplayName.class, DSQuery.SortingDirection.Ascending);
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
