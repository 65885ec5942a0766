/*
 * Registers the built-in filter classes with ImageFilterFactory in one call, so each becomes
 * available by its id. The final class is loaded by name at runtime rather than referenced
 * directly.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.filter.ImageFilterFactory;

import de.brilaro.core.lang.NotYetImplementedException;

/**
 * Provides a Factory to register all default {@link com.brilaro.wdg.filter.ImageFilter} implementations.
 */
public class Effects {
    private Effects() {

    }

    /**
     * Registers all default {@link com.brilaro.wdg.filter.ImageFilter} implementations.
     */
    public static void registerAll() {
        ImageFilterFactory.register(NoOpFilter.class);
        ImageFilterFactory.register(Grayscale.class);
        ImageFilterFactory.register(WeightedGrayscale.class);
        ImageFilterFactory.register(Sepia.class);
        ImageFilterFactory.register(SepiaNew.class);
        ImageFilterFactory.register(WhiteBalance.class);
        ImageFilterFactory.register(TuneImage.class);
        ImageFilterFactory.register(BoostUp.class);
        ImageFilterFactory.register(Vignette.class);
        ImageFilterFactory.register(VignetteNew.class);
        ImageFilterFactory.register(Hue.class);
        ImageFilterFactory.register(FilmStrip.class);
        try {
            // The class is looked up reflectively, so this compiles without it on the classpath;
            // any failure to load or register it surfaces as NotYetImplementedException instead of
            // the original exception.
            ImageFilterFactory.register((Class) Class.forName("de.brilaro.wdg.android.SepiaACV"));
        } catch (Exception e) {
            throw new NotYetImplementedException("Owe you an implementation");
        }
    }
}
