/*
 * Base for the handles a QueryMaster returns for a prototype it can run; it keeps the query given
 * to its constructor and returns it unchanged.
 */
package std.datasource.cts;

import std.datasource.abstractions.ds.DSQuery;

public abstract class QueryAccess {

    private final DSQuery.Query mQuery;

    protected QueryAccess(DSQuery.Query query) {
        mQuery = query;
    }

    /**
     * Retrieves the underlying query
     */
    public DSQuery.Query getQuery() {
        return mQuery;
    }
}
