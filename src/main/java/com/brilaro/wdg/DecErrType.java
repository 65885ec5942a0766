/*
 * Categories a DecErr carries; fromDataSource uses DataSource, and Io is deprecated.
 */
package com.brilaro.wdg;

public enum DecErrType {
    @Deprecated
    Io,
    UnsupportedFormat,
    Corrupted,
    OutOfMemory,
    DataSource,
    Executor
}
