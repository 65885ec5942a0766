package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.PrototypeSortingTerm;

/**
 * Identical to QueryByFilterIdChildrenMimeType except an EntryType is used to matching instead of MimeType.
 *
 * Note: any input Query must contain exactly two filter on Parent Id with IS comparator and EntryType with IS
 * comparator. No other filters, search terms or sorting allower.
 *
 * See QueryByFilterIdChildrenMimeType for more details.
 */
public class QueryByFilterIdChildrenEntryType extends AbsBasicQuery<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess>
{
    /**
     * The null values only shape the prototype; matching goes by field, comparator and order, with
     * the parent filter first.
     */
    private PrototypeFilteringTerm mFilter = PrototypeFilteringTerm.fromExpression(
            DSQuery.FilterBuilder.declare()
                    .where(DTParentId.class).is(null)
                    .and()
                    .where(DTEntryType.class).is(null)
                    .finish());

    /**
     * Package-private; obtain the shared instance through Queries.getMaster.
     */
    QueryByFilterIdChildrenEntryType() {
    }

    /**
     * The parent filter must come first, as getParentId reads directive 0.
     */
    public DSQuery.Query create(DSQuery.Projection projection, Id id, DTEntryType.EntryType type) {
        return DSQuery.Query.create(projection,
                DSQuery.FilterBuilder.declare()
                        .where(DTParentId.class).is(id)
                        .and()
                        .where(DTEntryType.class).is(type)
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
     * Reuses the parent-id accessor, since the DTParentId filter is directive 0.
     */
    @Override
    protected QueryByFilterIdChildren.QueryByFilterIdChildrenAccess createAccess(DSQuery.Query query) {
        return new QueryByFilterIdChildren.QueryByFilterIdChildrenAccess(query);
    }

}
