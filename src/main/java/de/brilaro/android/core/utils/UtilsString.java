/*
 * Reads a whole stream as text with the platform default charset, ending every line, the last one
 * included, with the system line separator. Read errors become RuntimeException.
 */
package de.brilaro.android.core.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Locale;

public class UtilsString {

	public final static String LINE_SEPARATOR = System.getProperty("line.separator");
	private final static DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());

	public static String loadTextFromFile(InputStream file) {
		// The reader is not closed here, so the caller keeps ownership of the stream.
		BufferedReader br = new BufferedReader(new InputStreamReader(file));
		StringBuilder builder = new StringBuilder();
		String line;

		try {
			while ((line = br.readLine()) != null) {
				builder.append(line);
				builder.append(LINE_SEPARATOR);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return builder.toString();
	}
}
