/*
 * Text color taken from the inline CSS "color" property and written back to it. parse stores the
 * parser and the parsed value. setColor updates the CSS map and the DOM, while setColorModelOnly
 * changes only the field.
 */
package de.brilaro.html;

public class Color
{
    private int mColor;
    private SimpleCSSInlineParser mCss;

    public void parse(SimpleCSSInlineParser css)
    {
        mCss = css;
        String colorval = css.getCSSProperties().get("color");
        // Values that are null or shorter than 3 characters keep the previous color, which starts
        // at 0.
        if (colorval != null && colorval.length() >= 3)
        {
            mColor = com.brilaro.wdg.Color.parseColor(colorval);
        }
    }

    public int getColor()
    {
        return mColor;
    }

    public void setColorModelOnly(int color)
    {
        mColor = color;
    }

    /**
     * Requires parse to have run first, since mCss is set only there.
     */
    public void setColor(int color)
    {
        mColor = color;
        String s = convert(color);
        mCss.getCSSProperties().put("color", s);
        mCss.updateDOM();
    }

    /**
     * Formats red, green and blue as two lowercase hex digits each and drops alpha. For example,
     * red 255, green 0 and blue 128 give "#ff0080".
     */
    public static final String convert(int color){
        return "#" + String.format(
                "%02x%02x%02x",
                 com.brilaro.wdg.Color.red(color),  com.brilaro.wdg.Color.green(color),  com.brilaro.wdg.Color.blue(color));
    }
}
