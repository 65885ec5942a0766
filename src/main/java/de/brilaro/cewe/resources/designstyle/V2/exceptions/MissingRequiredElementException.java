/*
 * Checked XMLException subtype; Borders.unmarshal throws it with the element name "border" when a
 * byList set has no entries.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class MissingRequiredElementException extends XMLException {

	public MissingRequiredElementException() {
	}

	public MissingRequiredElementException(String detailMessage) {
		super(detailMessage);
	}

	public MissingRequiredElementException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
