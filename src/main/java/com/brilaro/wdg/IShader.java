package com.brilaro.wdg;

/**
 * A source of colours for a paint: gradients or bitmaps.
 */
public interface IShader {

    enum TileMode {
        CLAMP,
        REPEAT,
        MIRROR
    }
}
