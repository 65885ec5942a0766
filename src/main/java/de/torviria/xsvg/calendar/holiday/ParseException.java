/*
 * Wraps a parse failure together with any number of child parse errors. Once a child is added, the
 * cause and the stack trace are taken from the first child added, and the message lists every
 * child's message on its own line.
 */
package de.torviria.xsvg.calendar.holiday;

import java.util.ArrayList;
import java.util.Collection;

public class ParseException extends Exception {
	private Collection<ParseException> parseErrors = new ArrayList<ParseException>();
	private Integer lineNumber = null;
	ParseException(String message) {
		super(message);
	}
	public void addParseError(ParseException error) {
		parseErrors.add(error);
	}
	public Throwable getCause() {
		if (!parseErrors.isEmpty()) {
			return parseErrors.iterator().next();
		}
		return super.getCause();
	}

	public final Integer getLineNumber() {
		return lineNumber;
	}
	


	public String getMessage() {
		String result = super.getMessage();
		if (!getParseErrors().isEmpty()) {
			StringBuilder buf = new StringBuilder(result);
			for (ParseException e : getParseErrors()) {
				buf.append("\n");
				if (e.getLineNumber() != null) {
					buf.append(String.format("line %d: ", e.getLineNumber()));
				}
				buf.append(e.getMessage());
			}
			result = buf.toString();
		}
		return result;
	}
	
	public final Collection<ParseException> getParseErrors() {
		return parseErrors;
	}
	
	public StackTraceElement[] getStackTrace() {
		if (!parseErrors.isEmpty()) {
			StackTraceElement[] result = parseErrors.iterator().next().getStackTrace();
			return result;
		}
		return super.getStackTrace();
	}
	
	public final void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}
}
