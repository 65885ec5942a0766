package std.datasource.cts;

import std.Optional;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Capable to deal with {@link DSQuery.Query} prototypes, whereas the prototype can be executed against the master.
 * If not capable, nothing will happen.
 */
public interface QueryMaster {

    /**
     * Returns a {@link QueryAccess} handler when the master is capable to execute the given prototype,
     * otherwise nothing will happen.
     *
     * @param prototype The prototype to be applied.
     * @return {@link QueryAccess} if the underlying master is capable to execute the given prototype.
     */
    public Optional<? extends QueryAccess> apply(DSQuery.Query prototype);

}
