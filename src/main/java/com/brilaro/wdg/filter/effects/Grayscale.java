/*
 * Converts an RGB bitmap to grayscale in place using adjustable red, green and blue weights. The
 * single default template exposes SettingsGrayscale, and run passes the weights and an
 * equalization flag to the native effect with rgbBitmap as both source and destination. It
 * supports the default pixel formats and reports version 1.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.Template;

import de.brilaro.property.DefineBoolean;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.Relevance;

import java.util.List;
import java.util.Set;

/**
 * Creates a grayscale image based on given intensity for each color part.
 */
public class Grayscale implements ImageFilter<Grayscale.SettingsGrayscale> {
    public static final String ID = "grayscale";

    public interface SettingsGrayscale extends FilterSettings {
        /**
         * Each weight ranges from 0 to 1; the defaults 0.299, 0.587 and 0.114 are the familiar
         * Rec. 601 luma weights and sum to 1.
         */
        @DefineFloat(max = 1, min = 0, value = 0.299f)
        PropertyWrite<Float> weightRed();

        @DefineFloat(max = 1, min = 0, value = 0.587f)
        PropertyWrite<Float> weightGreen();

        @DefineFloat(max = 1, min = 0, value = 0.114f)
        PropertyWrite<Float> weightBlue();


        /**
         * Internal-relevance flag, off by default, passed straight through to the native effect.
         */
        @DefineBoolean(value = false, relevance = Relevance.INTERNAL)
        PropertyWrite<Boolean> equalization();

        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();
    }

    @Override
    public List<Template<SettingsGrayscale>> getTemplates() {
        return Template.create(SettingsGrayscale.class);
    }

    @Override
    public void run(FilterContext<SettingsGrayscale> context, IBitmap rgbBitmap) {
        if (context.getSettings().enabled().get()) {
            float weightRed = context.getSettings().weightRed().get();
            float weightGreen = context.getSettings().weightGreen().get();
            float weightBlue = context.getSettings().weightBlue().get();
            // Source and destination are the same bitmap, so the conversion overwrites the input
            // with no copy, unlike effects that read from a separate copy.
            NativeEffects.EFFECTS_Grayscale(rgbBitmap, rgbBitmap, weightRed, weightGreen, weightBlue, context.getSettings().equalization().get());
        }

    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return PixelFormat.DEFAULT_BI_ENDIAN;
    }

    @Override
    public String getId() {
        return ID;

    }

    @Override
    public int getVersion() {
        return 1;
    }
}
