package de.brilaro.cewe.resources.designstyle.V2.model;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.MalformedSizeException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a font size.
 * This may be specified in dp or pt (within design styles)
 * It is always measured in dp after parsing.
 *
 */
public class FontSize
{
	/**
	 * Accepts whole numbers only, with the unit directly after them; "12pt" matches, "12.5pt" and
	 * "12 pt" do not.
	 */
	private static Pattern sFontSizePattern = Pattern.compile("([0-9]+)(dp|pt)");

	public static float parseFontSizeDp(String value)
		throws MalformedSizeException
	{
		Matcher m = sFontSizePattern.matcher(value.trim());
		if (!m.matches())
		{
			throw new MalformedSizeException(value);
		}

		float fsize = Float.parseFloat(m.group(1));
		String unit = m.group(2);

		if (unit.equals("dp"))
		{
			return fsize;
		}
		else if (unit.equals("pt"))
		{
			/* convert pt -> dp */
			return Scalar.ptToDip(fsize);
		}
		// Reached only if the pattern allows a unit that has no branch above.
		throw new MalformedSizeException("unknown unit " + unit);
	}


	public static float parseFontSizeDp(String value, float defDp)
		throws MalformedSizeException
	{
		// An empty or null value gives the default; whitespace-only text is still parsed and
		// fails.
		if (value == null || value.isEmpty())
		{
			return defDp;
		}

		return parseFontSizeDp(value);
	}
}
