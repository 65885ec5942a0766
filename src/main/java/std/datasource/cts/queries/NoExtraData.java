package std.datasource.cts.queries;

import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.QueryAccess;

/**
 * Empty placeholder for query without any extra data;
 */
public class NoExtraData extends QueryAccess {

    /**
     * Wraps the query with no accessors beyond those of QueryAccess.
     */
    protected NoExtraData(DSQuery.Query query) {
        super(query);
    }

}
