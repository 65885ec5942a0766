/*
 * Error carrying an ACDErrorType plus an optional message or a wrapped cause error.
 */
package de.brilaro.acd;

import std.Err;

public class ACDErr extends Err<ACDErrorType> {

    public ACDErr(ACDErrorType errType, String msg) {
        super(errType, msg);
    }

    public ACDErr(ACDErrorType errType) {
        super(errType);
    }

    public ACDErr(ACDErrorType errType, Err<?> err) {
        super(errType, err);
    }
}
