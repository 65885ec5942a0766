/*
 * Checked XMLException subtype whose constructors pass an optional detail message and cause to the
 * superclass.
 */
package de.brilaro.cewe.resources.designstyle.V2.exceptions;

public class UnknownRulesetException extends XMLException
{
	public UnknownRulesetException() {
	}

	public UnknownRulesetException(String detailMessage) {
		super(detailMessage);
	}

	public UnknownRulesetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
