package de.brilaro.bellerophonjni.api;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the text layout engine's font chain (see {@link ShadowBellerophon}): its fonts in order. */
@Implements(className = "de.brilaro.bellerophonjni.api.FontChain", isInAndroidSdk = false)
public class ShadowFontChain {
    final List<RawFont> mFonts = new ArrayList<>();

    @Implementation
    protected void create() {
    }

    @Implementation
    protected void addFont(RawFont font, boolean fallback) {
        mFonts.add(font);
    }

    @Implementation
    protected void close() {
    }
}
