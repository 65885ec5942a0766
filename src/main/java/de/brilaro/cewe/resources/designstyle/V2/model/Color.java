/*
 * Wraps a packed ARGB int. parseColor reads "#RRGGBB" with an optional ",AA" alpha suffix and
 * tolerates spaces around the parts; without a suffix the color is fully opaque. fromXML offers a
 * fallback string that is parsed when the input is null or empty.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.MalformedColorException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Color  {
	int color;

	/**
	 * Leaves the value at 0, which as ARGB is fully transparent black.
	 */
	public Color () {}
	public Color(String s) throws MalformedColorException {
		this.color = parseColor(s);
	}
	public Color(int argb) {
		this.color = argb;
	}


	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Group 1 holds six hex digits with surrounding spaces, group 3 the optional one- or two-digit
	 * alpha after a comma; matches() requires the whole string to fit.
	 */
	private static Pattern sColorPattern = Pattern.compile("\\p{Space}*#\\p{Space}*(\\p{Space}*[0-9a-fA-F]{6}\\p{Space}*)(,\\p{Space}*([0-9a-fA-F][0-9a-fA-F]?)\\p{Space}*)?");


	public static int parseColor(String s) throws MalformedColorException {
		// A null argument makes Pattern.matcher throw NullPointerException, not
		// MalformedColorException.
		Matcher m = sColorPattern.matcher(s);
		if (!m.matches()) {
			throw new MalformedColorException(s);
		}
		String s1 = m.group(1).trim();
		String s2 = null;
		// This pattern always has three groups, so the check passes; group 3 is null when the
		// alpha part is absent.
		if (m.groupCount()>=3) {
			s2 = m.group(3);
		}
		if (s2!=null) s2 = s2.trim();
		// "#FF8000" gives 0xFF8000 | 0xFF000000 = 0xFFFF8000; "#FF8000,80" gives 0x80FF8000; a
		// single digit "8" gives alpha 0x08, not 0x88.
		return (int)Long.parseLong(s1, 16) | (s2!=null ? Integer.parseInt(s2, 16) << 24 : 0xff000000);
	}

	public static Color fromXML(String s) throws MalformedColorException {
		return new Color(s);
	}

	/**
	 * The fallback string is parsed the same way, so it must itself be a valid color.
	 */
	public static Color fromXML(String s, String ifEmpty) throws MalformedColorException {
		if (s==null || s.isEmpty()) {
			return fromXML(ifEmpty);
		}
		return fromXML(s);
	}
}
