/*
 * Italic flag taken from the CSS "font-style" property. setItalic writes back either "italic" or
 * "normal".
 */
package de.brilaro.html;

public class FontStyle
{
    private boolean italic;
    private SimpleCSSInlineParser mCss;

    public void parse(SimpleCSSInlineParser css)
    {
        String s = css.getCSSProperties().get("font-style");
        mCss = css;
        parse(s);
    }

    private void parse(String value)
    {
        // parse only ever sets the flag to true. Values that are null, shorter than 3 characters
        // or lack "italic" leave it as it was, so "Italic" sets it while "normal" does not clear
        // it.
        if (value != null && value.length() >= 3)
        {
            value = value.toLowerCase();
            if (value.contains("italic"))
            {
                italic = true;
            }
        }
    }

    public boolean isItalic()
    {
        return italic;
    }

    public void setItalic(boolean italic, boolean updateDom)
    {
        this.italic = italic;
        String s = italic ? "italic" : "normal";
        // Requires parse first, since mCss is set only there.
        mCss.getCSSProperties().put("font-style", s);
        if(updateDom)
            mCss.updateDOM();
    }
}
