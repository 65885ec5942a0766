package com.brilaro.wdg.filter;

import com.brilaro.wdg.SubBitmapIntrinsics;

import de.brilaro.property.DefineObject;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.Relevance;
import de.brilaro.property.UnboundRangeNotNull;

/**
 * Provides the possibility to restrict a calculation done by a {@link com.brilaro.wdg.filter.ImageFilter}.
 */
public interface SubBitmapIntrinsicSettings {
    /**
     * The SubBitmapIntrinsics that may be used for this calculation, note that the full bitmap may still be given to
     * the bitmap parameter, however {@link com.brilaro.wdg.filter.FilterContext#getOrigin()} returns the original
     * bitmap, while a different one is given as the bitmap parameter of the run method.
     */
    @DefineObject(value = SubBitmapIntrinsics.EmtpyFactory.class, range = UnboundRangeNotNull.class, relevance = Relevance.INTERNAL)
    PropertyWrite<SubBitmapIntrinsics> subBitmap();
}
