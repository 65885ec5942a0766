/*
 * Collects the font properties of an inline CSS block and resolves them to a typeface. parse hands
 * the same parser to each property object, then looks up a typeface in three steps. First it tries
 * the named family with the parsed weight and slant. If that family is absent, it tries the family
 * "Arezzo" at normal upright. If that is also absent, it takes the first family offering a normal
 * upright face. parse must run before setThroughAndroidFont, which writes a typeface's properties
 * back to the CSS.
 */
package de.brilaro.html;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ITypeface;

import java.util.Iterator;

import org.slf4j.LoggerFactory;

public class Font
{
    private Length mSize = new Length();
    private Color mColor = new Color();
    private FontFamily mFontFamily = new FontFamily();
    private de.brilaro.html.FontWeight mFontWeight = new FontWeight();
    private TextDecoration mTextDecoration = new TextDecoration();
    private FontStyle mFontStyle = new FontStyle();

    private ITypeface mFont;
    private IGraphics mGraphics;
    private SimpleCSSInlineParser mParser;

    public Font(IGraphics graphics){
        this.mGraphics = graphics;
    }

    public Length getSize()
    {
        return mSize;
    }

    public Color getColor()
    {
        return mColor;
    }

    public FontFamily getFontFamily()
    {
        return mFontFamily;
    }

    public FontWeight getFontWeight()
    {
        return mFontWeight;
    }

    public TextDecoration getTextDecoration()
    {
        return mTextDecoration;
    }

    public FontStyle getFontStyle()
    {
        return mFontStyle;
    }

    public void setThroughAndroidFont(ITypeface f){
        // Each setter skips its own DOM update so that only one updateDOM call is made at the end.
        // mParser and the parts' parsers are set only by parse, so parse must have run.
        mFontWeight.setWeight(f.getFontStyle().getWeight(), false);
        mFontStyle.setItalic(f.getFontStyle().isItalic(), false);
        mFontFamily.setName(f.getFamilyName(), false);
        mParser.updateDOM();
    }

    public void parse(SimpleCSSInlineParser css){
        mParser = css;
        // todo parse alphabets
        getFontFamily().parse(css);
        getFontWeight().parse(css);
        getSize().parse(css, "font-size");
        getColor().parse(css);
        getTextDecoration().parse(css);
        getFontStyle().parse(css);

        // determine typeface
        com.brilaro.wdg.FontFamily family = mGraphics.getFontManager().getFontFamily(getFontFamily().getName());
        // Cleared so that a typeface from an earlier parse never survives a failed lookup.
        mFont  = null;
        if (family != null)
        {
            // hier vielleicht bold rauskitzeln?
            com.brilaro.wdg.FontStyle.Slant slant = mFontStyle.isItalic()? com.brilaro.wdg.FontStyle.Slant.ITALIC_SLANT : com.brilaro.wdg.FontStyle.Slant.UPRIGHT_SLANT;
            mFont = family.getTypeface(mFontWeight.getWeight(), slant);
            if(mFont == null){
                // The family exists, but it has no face for the parsed weight and slant, which
                // counts as a hard error rather than a reason to fall back.
                throw new ExceptionMissingFont("found family " + family.getName() + " but no typeface");
            }
        } else
        {
            LoggerFactory.getLogger(Font.class).warn("cannot find font: {}", getFontFamily().getName());
           // This fallback ignores the parsed weight and italic flag and asks only for normal
           // upright.
           family = mGraphics.getFontManager().getFontFamily("Arezzo");
            if(family == null){
                // fall back to the first family with a normal upright typeface
                Iterator<com.brilaro.wdg.FontFamily> it = mGraphics.getFontManager().getFontFamilies().iterator();
                // Takes the first family, in the font manager's iteration order, that yields a
                // normal upright typeface.
                while(it.hasNext()){
                    mFont = it.next().getTypeface(com.brilaro.wdg.FontStyle.Weight.NORMAL_WEIGHT, com.brilaro.wdg.FontStyle.Slant.UPRIGHT_SLANT);
                    if(mFont != null)
                        break;
                }
                if(mFont == null){
                    throw new ExceptionMissingFont("Cannot find any font as fallback of " + getFontFamily().getName());
                }
            } else
            {
                // hier vielleicht bold rauskitzeln?
                mFont = family.getTypeface(com.brilaro.wdg.FontStyle.Weight.NORMAL_WEIGHT, com.brilaro.wdg.FontStyle.Slant.UPRIGHT_SLANT);
                if(mFont == null){
                    throw new ExceptionMissingFont("found family Arezzo but no typeface");
                }
            }
        }
    }

    /**
     * Null before parse has been called.
     */
    public ITypeface getTypeface(){
        return mFont;
    }
}
