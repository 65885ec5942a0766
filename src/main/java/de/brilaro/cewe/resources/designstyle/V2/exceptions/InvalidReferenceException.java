/*
 * Checked XMLException subtype raised when a name reference cannot be resolved, with messages such
 * as "border " or "clipart " followed by the name.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class InvalidReferenceException extends XMLException {
	public InvalidReferenceException() {
	}

	public InvalidReferenceException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidReferenceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidReferenceException(Throwable throwable) {
		super(throwable);
	}
}
