package de.brilaro.bellerophonjni.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain stand-in for the font index of the text layout engine: it indexes nothing, so a font
 * chain gets no further fallback fonts.
 */
@Implements(className = "de.brilaro.bellerophonjni.api.FontIndex", isInAndroidSdk = false)
public class ShadowFontIndex {

    @Implementation
    protected FontChain prepareFontChainFor(FontChain parent, String text) {
        return parent;
    }
}
