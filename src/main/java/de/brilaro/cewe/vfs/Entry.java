/*
 * Describes one item: a name, a directory flag and a Box.
 */
package de.brilaro.cewe.vfs;

import de.brilaro.cewe.std.Box;

public interface Entry {
	boolean isDir();

	String name();

	Box sys();
}
