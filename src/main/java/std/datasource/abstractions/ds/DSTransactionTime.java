package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Some implementations might want to support fake time to ease the testing of time dependent algorithms (e.g. braintree).
 */
public interface DSTransactionTime {
	/**
	 * Sets the time the transaction takes as now, in milliseconds.
	 */
	Result<None, DSErr> setTime(long nowMs);
}
