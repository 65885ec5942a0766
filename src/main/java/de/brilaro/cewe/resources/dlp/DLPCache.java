/*
 * A keyed string store that can write, read back or invalidate entries, reporting failures as
 * DSErr.
 */
package de.brilaro.cewe.resources.dlp;

import std.None;
import std.Result;
import std.datasource.DSErr;

public interface DLPCache {

	Result<None, DSErr> write(String id, String data);

	Result<String, DSErr> read(String id);

	Result<None, DSErr> invalidate(String id);

}
