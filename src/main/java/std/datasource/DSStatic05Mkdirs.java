/*
 * Creates a directory at path through the source's DSPathMkDir abstraction in a Default-isolation
 * transaction; a missing abstraction or failed creation comes back as the error.
 */
package std.datasource;

import std.None;
import std.Result;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathMkDir;

class DSStatic05Mkdirs extends DSStatic04List {
	public static Result<None, DSErr> mkdirs(DataSource ds, Path path) {
		return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, (transaction) ->
					transaction.getAbstraction(DSPathMkDir.class).flatMap(abs -> abs.createDirectory(path))
				);
	}
}
