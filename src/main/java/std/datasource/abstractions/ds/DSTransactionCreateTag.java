package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Some implementations might want to support tags to quickly overview changes.
 */
public interface DSTransactionCreateTag {
	/**
	 * Attaches a key and value tag to the current transaction.
	 */
	Result<None, DSErr> setTag(String key, String value);
}
