/*
 * Categories of encoding failure that an EncErr carries.
 */
package com.brilaro.wdg;

public enum EncErrType {
    DataSource,
    OutOfMemory,
    Io,
    UnsupportedFormat
}
