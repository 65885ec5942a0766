package std.datasource.abstractions.ds;

/**
 * DSRemote provides API hints of implementation, that are used to
 * access a remote database. If an implementation supports this API,
 * it must be considered, that errors like network failures can occur during
 * the operation of the implementation.
 * Every method starting with remote is considered to be called with potential
 * blocking, where the transactions need to be interrupted in case of a
 * transaction failure. This is against the nature of local operations, where
 * an operation, once started, is finished. Local Transactions can be interrupted
 * or retried best effort, but the requested method is always entirely executed.
 */
public interface DSRemote {
}
