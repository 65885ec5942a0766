package de.brilaro.bellerophonjni.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the text layout engine's text format: size in points and fill colour. */
@Implements(className = "de.brilaro.bellerophonjni.api.TextFormat", isInAndroidSdk = false)
public class ShadowTextFormat {
    double size = 12;
    float[] fill = {0, 0, 0, 1};

    @Implementation
    protected void setSize(double size) {
        this.size = size;
    }

    @Implementation
    protected void setFillColor(float[] rgba) {
        fill = rgba.clone();
    }
}
