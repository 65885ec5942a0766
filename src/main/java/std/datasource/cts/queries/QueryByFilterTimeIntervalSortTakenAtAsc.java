/*
 * Supplies ascending sorting on the taken-at field to the time-interval query base; the
 * package-private constructor allows creation only inside this package.
 */
package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeSortingTerm;

public final class QueryByFilterTimeIntervalSortTakenAtAsc extends QueryByFilterTimeIntervalSortTakenAt {
	QueryByFilterTimeIntervalSortTakenAtAsc(){ }

	@Override
	protected PrototypeSortingTerm getSorting() {
		return PrototypeSortingTerm.create(DTTakenAt.class, DSQuery.SortingDirection.Ascending);
	}
}
