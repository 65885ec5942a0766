/*
 * Basic query over the data-table field: it keeps an "Is" filter prototype for that field and can
 * build a ready query selecting the "tags" table.
 */
package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTDataTable;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;

public class QueryTransactionTags extends AbsBasicQuery<NoExtraData> {
	private PrototypeFilteringTerm mFilter;
	QueryTransactionTags(){
		// The prototype is built once here and returned unchanged by every getFilter call.
		mFilter = PrototypeFilteringTerm.fromExpression(DSQuery.FilterComparator.Is, DTDataTable.class);
	}

	/**
	 * Builds a query with the given projection, a filter matching the data table "tags", and no
	 * sorting.
	 */
	public DSQuery.Query create(DSQuery.Projection projection) {
		return DSQuery.Query.create(projection,
				DSQuery.FilterBuilder.declare()
						.where(DTDataTable.class).is("tags")
						.finish(),
				DSQuery.SortingBuilder.none()
		);
	}

	@Override
	protected PrototypeFilteringTerm getFilter() {
		return mFilter;
	}

	@Override
	protected NoExtraData createAccess(DSQuery.Query query) {
		return new NoExtraData(query);
	}
}
