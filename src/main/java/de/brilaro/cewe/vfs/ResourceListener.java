/*
 * Callback taking a name and a Box, passed to FileSystem.addListener.
 */
package de.brilaro.cewe.vfs;

import de.brilaro.cewe.std.Box;

public interface ResourceListener {
	void onEvent( String name,   Box ctx) throws Exception;
}
