/*
 * Encoding error value pairing an EncErrType with either a nested error or a throwable.
 */
package com.brilaro.wdg;

import std.Err;

public class EncErr extends Err<EncErrType> {
    public EncErr(EncErrType error, Err<?> detail) {
        super(error, detail);
    }

    public EncErr(EncErrType error, Throwable t) {
        super(error, t);
    }

}
