/*
 * Font family name taken from the CSS "font-family" property. setName writes the name back to the
 * CSS map and, if asked, to the DOM; setNameModelOnly changes only the field.
 */
package de.brilaro.html;

public class FontFamily
{
    private String fontFamily;
    private SimpleCSSInlineParser mCss;

    public void parse(SimpleCSSInlineParser css){
        mCss = css;
        String s = css.getCSSProperties().get("font-family");
        // An absent property keeps any earlier name.
        if(s != null)
            fontFamily = s;
    }

    public String getName()
    {
        return fontFamily;
    }

    public void setName(String name, boolean updateDom)
    {
        fontFamily = name;
        // Requires parse first, since mCss is set only there.
        mCss.getCSSProperties().put("font-family", name);
        if(updateDom)
            mCss.updateDOM();
    }

    public void setNameModelOnly(String name){
        fontFamily = name;
    }
}
