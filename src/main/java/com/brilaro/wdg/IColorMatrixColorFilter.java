/*
 * Marker subtype of IColorFilter declaring no further methods.
 */
package com.brilaro.wdg;

public interface IColorMatrixColorFilter extends IColorFilter {
}
