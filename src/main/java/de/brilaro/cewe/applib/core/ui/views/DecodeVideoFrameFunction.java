package de.brilaro.cewe.applib.core.ui.views;

import de.brilaro.android.views.ViewImage2;

import std.Function;
import std.Result;

/**
 * Hands a decoded video frame result to the image view and passes the result on unchanged.
 */
public final class DecodeVideoFrameFunction implements Function {
    public final ViewImage2 image;

    public DecodeVideoFrameFunction(ViewImage2 image) {
        this.image = image;
    }

    @Override
    public final Object apply(Object o) {
        Result bitmapResult = (Result) o;
        ExpandedImageView._lambda$decodeVideoFrameAsync$9(image, bitmapResult);
        return bitmapResult;
    }
}
