package com.brilaro.wdg.filter;

/**
 * Marker for an {@link ImageFilter} that creates transparent pixels.
 *
 * @see FilterStack
 */
public interface FilterCreatesAlpha {

}
