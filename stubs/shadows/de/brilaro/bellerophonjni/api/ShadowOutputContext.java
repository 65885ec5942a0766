package de.brilaro.bellerophonjni.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the text layout engine's output context: its size in points, and for an image
 * context the bitmap that it draws into (see {@link ShadowImageOutputContext}, {@link ShadowBellerophon}).
 */
@Implements(className = "de.brilaro.bellerophonjni.api.OutputContext", isInAndroidSdk = false)
public class ShadowOutputContext {
    double width;
    double height;
    /** Dots per point. */
    double dpi = 1;
    android.graphics.Bitmap bitmap;

    @Implementation
    protected double width() {
        return width;
    }

    @Implementation
    protected double height() {
        return height;
    }
}
