/*
 * Basic query that groups entries by the year field and wraps each query in a NoExtraData access
 * object; only this package can create instances.
 */
package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTYear;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeGroupingTerm;

public final class QueryGroupingYear extends AbsBasicQuery<NoExtraData> {
	QueryGroupingYear(){ }

	@Override
	protected PrototypeGroupingTerm getGrouping() {
		return PrototypeGroupingTerm.create(DTYear.class);
	}

	@Override
	protected NoExtraData createAccess(DSQuery.Query query) {
		return new NoExtraData(query);
	}
}
