package de.brilaro.html;

/**
 * The CSS text decoration; only underlining is supported.
 */
public class TextDecoration
{
	private boolean mUnderline;
	private SimpleCSSInlineParser mCss;

	public void parse(SimpleCSSInlineParser css)
	{
		mCss = css;
		String s = css.getCSSProperties().get("text-decoration");
		if (s != null)
		{
			mUnderline = s.toLowerCase().contains("underline");
		}
	}

	public boolean isUnderline()
	{
		return mUnderline;
	}

	/**
	 * Needs parse first.
	 */
	public void setUnderline(boolean underline, boolean updateDom)
	{
		mUnderline = underline;
		mCss.getCSSProperties().put("text-decoration", underline ? "underline" : "none");
		if (updateDom)
		{
			mCss.updateDOM();
		}
	}
}
