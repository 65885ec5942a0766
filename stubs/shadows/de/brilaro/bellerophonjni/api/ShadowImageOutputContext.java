package de.brilaro.bellerophonjni.api;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the text layout engine's image output (see {@link ShadowBellerophon}): a transparent
 * bitmap of the page's size in points times its dots per point, handed out as a copy.
 */
@Implements(className = "de.brilaro.bellerophonjni.api.ImageOutputContext", isInAndroidSdk = false)
public class ShadowImageOutputContext extends ShadowOutputContext {

    @Implementation
    protected void create(double width, double height, double dpi, Object colorFormat) {
        mWidth = width;
        mHeight = height;
        mDpi = dpi;
        mBitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(width * dpi)), Math.max(1, (int) Math.ceil(height * dpi)),
                "ALPHA".equals(String.valueOf(colorFormat)) ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected Bitmap createBitmap() {
        return mBitmap.copy(mBitmap.getConfig(), true);
    }
}
