/*
 * Mutable holder for font settings: name, typeface, size, colour, two colour flags and an
 * alignment mode. All fields are public, so any holder can change them after construction.
 * getAndroidTypeface hands the stored ITypeface to Android through AndroidTypeface.
 */
package de.brilaro.cewe.applib.core.ui.model;

import android.graphics.Color;
import android.graphics.Typeface;

import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;

import de.brilaro.html.BlockElement;
import de.brilaro.wdg.android.AndroidTypeface;

public class FontSettings {

    public String name;
    public ITypeface typeface;
    public float size;
    public int color;
    public boolean isColorFinal;
    public boolean isColorDark;
    public BlockElement.InlineElementLayouter.Mode modeAlignment;

    /**
     * Delegates the common fields to the six-argument constructor and then sets isColorFinal,
     * which that constructor leaves at its default false.
     */
    public FontSettings(String name, int color, ITypeface tf, float size, boolean isColorDark, boolean isColorFinal, BlockElement.InlineElementLayouter.Mode alignment) {
        this(name, color, tf, size, isColorDark, alignment);
        this.isColorFinal = isColorFinal;
    }
    
    public FontSettings(String name, int color, ITypeface tf, float size, boolean isColorDark, BlockElement.InlineElementLayouter.Mode alignment) {
        this.name = name;
        this.color = color;
        this.typeface = tf;
        this.size = size;
        this.isColorDark = isColorDark;
        this.modeAlignment = alignment;
    }

    /**
     * Builds the default settings: black, size 22, Arial at normal weight and upright slant,
     * flagged as dark, aligned top-left. isColorFinal stays false.
     */
    public static FontSettings StandardRegular(FontManager fm) {
        return new FontSettings("Standard", Color.BLACK, fm.getFontFamily("Arial").getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT), 22, true, BlockElement.InlineElementLayouter.Mode.TOP_LEFT);
    }
    
    /**
     * Converts whatever ITypeface the public field holds at call time, so a typeface reassigned
     * earlier is reflected here.
     */
    public Typeface getAndroidTypeface() {
        return AndroidTypeface.getDelegate(typeface);
    }

}
