package de.brilaro.ds.acd;

import std.datasource.DSErr;

/**
 * Thrown when the node behind an ACD iterator can't be looked up; carries the error that the data
 * source returns instead.
 */
class NodeListIteratorException extends Exception {
	private final DSErr mErr;

	NodeListIteratorException(DSErr err) {
		super(String.valueOf(err));
		mErr = err;
	}

	DSErr getErr() {
		return mErr;
	}
}
