/*
 * Bundles three final values that are fixed at construction and returned unchanged by the getters;
 * nothing is checked, so a null typeface or size passes through.
 */
package com.brilaro.wdg;

/**
 * A typeface with a colour (ARGB) and a font size.
 */
public class TextStyle {
    private final ITypeface mTypeface;
    private final int mColor;
    private final Scalar<Scalar.UnitLength> mSize;

    public TextStyle(ITypeface typeface, int color, Scalar<Scalar.UnitLength> size) {
        mTypeface = typeface;
        mColor = color;
        mSize = size;
    }

    public ITypeface getTypeface() {
        return mTypeface;
    }

    public int getColor() {
        return mColor;
    }

    public Scalar<Scalar.UnitLength> getSize() {
        return mSize;
    }
}
