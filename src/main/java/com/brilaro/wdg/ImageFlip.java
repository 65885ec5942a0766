package com.brilaro.wdg;

/**
 * A mirroring of an image before it is rotated.
 */
public enum ImageFlip {
    None,
    Horizontal,
    Vertical
}
