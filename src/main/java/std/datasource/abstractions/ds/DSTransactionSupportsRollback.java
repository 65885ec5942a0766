package std.datasource.abstractions.ds;

/**
 * Some datasources may not even support a rollback. Or testing your store implementations and using in-memory would
 * be easier without the (slow) rollback option.
 * This interface is an enhanced transaction, which is marking a supporting rollback or clearing capability.
 */
public interface DSTransactionSupportsRollback {
	// nothing to do, only a marker interface
}
