/*
 * A mutable holder for the red, green and blue ints returned by MeasureWhiteBalance.
 */
package com.brilaro.wdg.filter.effects;

final class RGB {
    public int r, g, b;
};
