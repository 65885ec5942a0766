/*
 * Declares one lookup that returns a list of local files for a given id, or a data source error.
 */
package std.datasource.implementations;

import java.io.File;
import java.util.List;

import std.Result;
import std.datasource.DSErr;

public interface IProviderLocalChildren {
	Result<List<File>, DSErr> getLocalPathChildren(String guiId, boolean[] cancel);
}
