package com.brilaro.wdg;

/**
 * Options for decoding an image: the scale to decode to. A decoder may leave the image info it
 * read as a by-product.
 */
public class ImageDecoderOptions {
    private Scale mScale = Scale.none();
    private ImageInfo mOutImageInfo;

    public Scale getScale() {
        return mScale;
    }

    public void setScale(Scale scale) {
        mScale = scale == null ? Scale.none() : scale;
    }

    public ImageInfo getOutImageInfo() {
        return mOutImageInfo;
    }

    public void setOutImageInfo(ImageInfo info) {
        mOutImageInfo = info;
    }
}
