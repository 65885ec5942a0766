package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Snapshot;

/**
 * Some implementations might want to get informed when some transaction finishes.
 */
public interface DSTransactionCommitHook {
	/**
	 * Called once a transaction has been committed, with a snapshot of the result.
	 */
	interface CommitHook {
		// contract: don't block the call
		void onCommit(Snapshot snapshot);
	}

	/**
	 * Registers a hook; failure is reported through the result.
	 */
	Result<None, DSErr> add(CommitHook hook);
}
