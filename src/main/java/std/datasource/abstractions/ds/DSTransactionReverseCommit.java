package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Snapshot;

/**
 * Some implementations might apply changes in a reversed manner very efficiently.
 */
public interface DSTransactionReverseCommit {
	/**
	 * Applies the changes of the snapshot in reverse order to undo them.
	 */
	Result<None, DSErr> reverseCommit(Snapshot snapshot);
}
