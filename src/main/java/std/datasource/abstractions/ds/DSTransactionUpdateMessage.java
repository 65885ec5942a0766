package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Some implementations might want to support custom messages (e.g. commit message)
 */
public interface DSTransactionUpdateMessage {
	/**
	 * Attaches a free-text message to the transaction.
	 */
	Result<None, DSErr> setMessage(String message);
}
