/*
 * Checked XMLException subtype; Border.unmarshal throws it with the raw width text when a parsed
 * width is negative.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class InvalidLengthException extends XMLException {
	public InvalidLengthException() {
	}

	public InvalidLengthException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidLengthException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
