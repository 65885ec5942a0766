/*
 * Stand-in for the native SVG engine (not available here): the bindings through which it reads
 * the files that a document refers to.
 */
package de.brilaro.svg;

import de.brilaro.io_binding.NativeInput;

import java.io.InputStream;

/**
 * Supplies the files (images, stylesheets) that an SVG document refers to.
 */
public interface InputBindings {
	/**
	 * The file at the path, or null if there is none.
	 */
	NativeInput getFile(String path);

	/**
	 * The content of the file at the path for reading on the Java side, or null.
	 */
	default InputStream openStream(String path) {
		return null;
	}
}
