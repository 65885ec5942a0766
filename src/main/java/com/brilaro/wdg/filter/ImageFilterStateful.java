package com.brilaro.wdg.filter;

import com.brilaro.wdg.IBitmap;

/**
 * This interface describes an {@link com.brilaro.wdg.filter.ImageFilter} that requires prepare and un-prepare
 * functionality.
 *
 * @param <T> {@link com.brilaro.wdg.filter.FilterSettings}-Interface which is used to configure the effect.
 */
public interface ImageFilterStateful<T extends FilterSettings> extends ImageFilter<T> {

    /**
     * Provides the possibility to pre-calculate data which is independent of an RGB-Array. This could be the current
     * histogram, temporary variables, etc. Note that in UI environments the execution of this method may be run in a
     * different Thread compared to the following calls.
     *
     * @param context   Base information as well as additional information used for this filter run.
     * @param rgbBitmap The bitmap which contains RGB pixels.
     */
    void prepare(FilterContext<T> context, IBitmap rgbBitmap);


    /**
     * Called if the next execution is certainly not referencing the previously pre-calculated data. Note that in UI
     * environments the execution of this method may be run in a different Thread compared to the following calls.
     */
    void unprepare();

}
