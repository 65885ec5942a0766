/*
 * Returned by FileSystem.readBucket: counts, a next(ctx) step, and an Entry for each index.
 */
package de.brilaro.cewe.vfs;

import de.brilaro.cewe.std.Box;
import de.brilaro.cewe.std.Context;

public interface ResultSet {
	long len();

	void next(Context ctx) throws Exception;

	long pages();

	Entry readAttrs(long i, Box cwd);

	Box sys();

	long total();
}
