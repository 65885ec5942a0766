/*
 * Marker type for color filters, declaring no methods of its own.
 */
package com.brilaro.wdg;

public interface IColorFilter {
}
