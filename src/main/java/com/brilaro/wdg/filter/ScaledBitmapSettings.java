package com.brilaro.wdg.filter;

import de.brilaro.property.DefineFloat;
import de.brilaro.property.PropertyWrite;

/**
 * This interface is used to specify a scaling value that is used to scale a bitmap before applying the intrinsics, etc.
 */
public interface ScaledBitmapSettings {

    /**
     * Since image-filters can be very expensive, the {@link com.brilaro.wdg.filter.ImageFilter} can reduce the
     * painted bitmap if SubBitmapIntrinsics are applied. It is in the responsibility of the {@link
     * com.brilaro.wdg.filter.ImageFilter} implementation.
     *
     * @return A value of 0 indicates that no bitmap is allocated. A value of 1 indicates, that the bitmap size is equal
     * that of the original.
     */
    @DefineFloat(min = 0, max = 2147483648F, value = 0.1f)
    PropertyWrite<Float> bitmapScale();
}
