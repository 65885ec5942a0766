package de.torviria.xsvg;

/**
 * A calendar SVG document cannot be read or updated.
 */
public class CeWeSVGDocumentException extends Exception {

	public CeWeSVGDocumentException(String message) {
		super(message);
	}

	public CeWeSVGDocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
