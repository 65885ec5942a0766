package com.brilaro.wdg;

import android.graphics.Typeface;

import de.brilaro.bellerophonjni.api.RawFont;

import java.io.IOException;

/**
 * A font face of a family in a style, with access to its font data for the text layout engine.
 */
public interface ITypeface {

    String getUniqueId();

    RawFont createRawFont() throws IOException;

    Typeface getDelegate();

    String getFamilyName();

    FontStyle getFontStyle();
}
