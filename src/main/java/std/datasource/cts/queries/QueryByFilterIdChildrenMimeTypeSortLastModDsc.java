package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.PrototypeSortingTerm;

/**
 * Same as QueryByFilterIdChildrenMimeType but with additional sorting on Last Mod Descending.
 *
 * Note: any input Query must contain exactly two filter on Parent Id with IS comparator and Mime with IS
 * comparator. Additionally, there must be a single sort on Last Mod Descending. No other filters,
 * search terms allowed.
 */
public final class QueryByFilterIdChildrenMimeTypeSortLastModDsc extends AbsBasicQuery<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess>
{
    /**
     * Same filter shape as QueryByFilterIdChildrenMimeType; the nulls only shape the prototype.
     */
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm.fromExpression(
            DSQuery.FilterBuilder.declare()
                    .where(DTParentId.class).is(null)
                    .and()
                    .where(DTMimeType.class).is(null)
                    .finish());
    /**
     * Requires exactly the single sort DTLastMod Descending; an ascending query goes to the Asc
     * master.
     */
    private PrototypeSortingTerm mSorting = PrototypeSortingTerm.create(DTLastMod.class,
            DSQuery.SortingDirection.Descending);

    /**
     * Package-private; obtain the shared instance through Queries.getMaster.
     */
    QueryByFilterIdChildrenMimeTypeSortLastModDsc() {
    }

    /**
     * Builds the two filters in prototype order and the single descending DTLastMod sort.
     */
    public DSQuery.Query create(DSQuery.Projection projection, Id id, DTMimeType.MimeType type) {
        return DSQuery.Query.create(projection,
                DSQuery.FilterBuilder.declare()
                        .where(DTParentId.class).is(id)
                        .and()
                        .where(DTMimeType.class).is(type)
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
     * Reuses the parent-id accessor, since DTParentId stays directive 0.
     */
    @Override
    protected QueryByFilterIdChildren.QueryByFilterIdChildrenAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterIdChildren.QueryByFilterIdChildrenAccess(query);
    }

}
