package std.datasource.cts.queries;

import std.Optional;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.PrototypeFilteringTerm;
import std.datasource.cts.PrototypeGroupingTerm;
import std.datasource.cts.PrototypeSortingTerm;
import std.datasource.cts.QueryAccess;
import std.datasource.cts.QueryMaster;

/**
 * A generic implementation of a QueryMaster that can be used for basic use-cases. When implementation
 * any <code>getFilter()</code>, <code>getSorting()</code> or <code>getGrouping()</code> if no value
 * for <code>PrototypeSortingTerm</code> or  <code>PrototypeGroupingTerm</code> is provided then a
 * default empty value is used.<br/>
 * <br/>
 * For example:
 * <pre><code>
 * getSorting() -> PrototypeSortingTerm.none();
 * getGrouping() -> PrototypeGroupingTerm.none();
 * </code></pre>
 * <br/><br/>
 * See subclasses for example signatures.<br/>
 * <br/>
 * Note: This is an internal interface.
 */
public abstract class AbsBasicQuery<T extends QueryAccess> implements QueryMaster
{
    /**
     * Package-private, so only query masters in this package can extend it; Queries reaches the
     * subclass constructors reflectively.
     */
    AbsBasicQuery() {
    }

    /**
     * Default prototype is none(), so only queries without filters match unless a subclass
     * overrides this.
     */
    protected PrototypeFilteringTerm getFilter() {
        return PrototypeFilteringTerm.none();
    }

    protected PrototypeSortingTerm getSorting() {
        return PrototypeSortingTerm.none();
    }

    protected PrototypeGroupingTerm getGrouping() {
        return PrototypeGroupingTerm.none();
    }

    /**
     * Returns some(access) only when the query is version 1 and matches every prototype.
     */
    @Override
    public Optional<T> apply(DSQuery.Query query) {
        // Other query versions are rejected before any prototype is consulted.
        if (query.getVersion() != DSQuery.Query.API_VERSION_1) {
            return Optional.none();
        }
        // The checks return on the first mismatch, so later prototypes and createAccess are
        // skipped.
        if (!getSorting().isPrototypeOf(query.getSorting())) {
            return Optional.none();
        }
        if (!getGrouping().isPrototypeOf(query.getGrouping())) {
            return Optional.none();
        }
        if (!getFilter().isPrototypeOf(query.getFilter())) {
            return Optional.none();
        }
        // Runs only after all checks pass, so accessors may rely on the matched filter layout.
        return Optional.some(createAccess(query));
    }

    /**
     * Called only with a query that already matched this master's prototypes.
     */
    protected abstract T createAccess(DSQuery.Query query);
}
