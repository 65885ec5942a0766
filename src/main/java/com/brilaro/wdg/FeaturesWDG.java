package com.brilaro.wdg;

import std.Features;

/**
 * Switches for extra diagnostic output in the graphics code.
 */
public enum FeaturesWDG implements Features.Feature {

    /**
     * Will print the applied src:{} if the bitmap decoding throw an {@link com.brilaro.wdg.DecodingException} for
     * easier analysis
     */
    PrintSrcAnalyzeIfDecodingFailed,

    /**
     * Prints misses of the bitmap look and feel cache.
     */
    PrintBitmapLookAndFeelCacheMisses;
}
