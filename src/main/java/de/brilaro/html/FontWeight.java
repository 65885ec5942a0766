/*
 * Font weight taken from the CSS "font-weight" property. It starts at NORMAL_WEIGHT. setWeight
 * stores the weight's integer value back into the CSS map and, if asked, the DOM;
 * setWeightModelOnly changes only the field.
 */
package de.brilaro.html;

public class FontWeight
{
    private SimpleCSSInlineParser mCss;
    private com.brilaro.wdg.FontStyle.Weight mWeight = com.brilaro.wdg.FontStyle.Weight.NORMAL_WEIGHT;

    public void parse(SimpleCSSInlineParser css)
    {
        mCss = css;
        String colorval = css.getCSSProperties().get("font-weight");
        // Values that are null or shorter than 3 characters keep the current weight. Longer ones
        // are lowercased and looked up with NORMAL_WEIGHT passed as the default.
        if (colorval != null && colorval.length() >= 3)
        {
            colorval = colorval.toLowerCase();
            mWeight = com.brilaro.wdg.FontStyle.Weight.getByValue(colorval, com.brilaro.wdg.FontStyle.Weight.NORMAL_WEIGHT);
        }
    }

    public com.brilaro.wdg.FontStyle.Weight getWeight()
    {
        return mWeight;
    }

    public void setWeightModelOnly(com.brilaro.wdg.FontStyle.Weight weight)
    {
        mWeight = weight;
    }

    public void setWeight(com.brilaro.wdg.FontStyle.Weight weight, boolean updateDom)
    {
        // Stores the integer value as a decimal string, so a value of 700 is stored as "700".
        // Requires parse first, since mCss is set only there.
        String s = Integer.toString(weight.getValue());
        mWeight = weight;
        mCss.getCSSProperties().put("font-weight", s);
        if(updateDom)
                mCss.updateDOM();
    }
}
