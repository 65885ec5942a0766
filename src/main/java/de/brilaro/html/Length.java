package de.brilaro.html;

/**
 * A CSS length such as {@code 16pt} or {@code 5px}; its size in the layout is computed by
 * {@link #measure}.
 */
public class Length
{
	private float mValue;
	private Unit mUnit = Unit.POINT;
	private float mLayoutSize;
	private SimpleCSSInlineParser mCss;
	private String mProperty;

	/**
	 * Reads the named property; a missing or malformed one keeps the value as it was.
	 */
	public void parse(SimpleCSSInlineParser css, String property)
	{
		mCss = css;
		mProperty = property;
		String s = css.getCSSProperties().get(property);
		if (s == null)
		{
			return;
		}
		s = s.trim().toLowerCase();
		Unit unit = Unit.PIXEL;
		if (s.endsWith("pt"))
		{
			unit = Unit.POINT;
			s = s.substring(0, s.length() - 2);
		} else if (s.endsWith("px"))
		{
			s = s.substring(0, s.length() - 2);
		}
		try
		{
			mValue = Float.parseFloat(s.trim());
			mUnit = unit;
		} catch (NumberFormatException e)
		{
			// not a length, e.g. "auto"
		}
	}

	/**
	 * The value in its own unit.
	 */
	public float getValue()
	{
		return mValue;
	}

	public Unit getUnit()
	{
		return mUnit;
	}

	/**
	 * Sets the value and, if it was parsed from a style, writes it back.
	 */
	public void setValue(float value, Unit unit)
	{
		mValue = value;
		mUnit = unit;
		if (mCss != null)
		{
			mCss.getCSSProperties().put(mProperty, value + (unit == Unit.POINT ? "pt" : "px"));
			mCss.updateDOM();
		}
	}

	public void measure(BlockElement.LayoutContext context)
	{
		mLayoutSize = context.convert(mValue, mUnit, Unit.PIXEL);
	}

	/**
	 * The size in the layout, as of the last {@link #measure}.
	 */
	public float getLayoutSize()
	{
		return mLayoutSize;
	}
}
