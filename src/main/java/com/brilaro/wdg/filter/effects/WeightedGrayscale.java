/*
 * Converts a bitmap to grayscale in place with a single native call. The call receives the red,
 * green and blue weights and the equalization flag from the settings. Source and destination are
 * the same bitmap, and nothing is written when the filter is disabled.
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
 * This filter converts a color bitmap to grayscale with specific output RGB weights from 0 (no output) to 1 (full output)
 */
public class WeightedGrayscale implements ImageFilter<WeightedGrayscale.SettingsWeightedGrayscale>{

    public static final String ID = "weightedgrayscale";


    public interface SettingsWeightedGrayscale extends FilterSettings{
        /**
         * Each weight is limited to [0, 1]. The defaults 0.299, 0.587 and 0.114 sum to 1.0 and are
         * passed to the native call in red, green, blue order.
         */
        @DefineFloat(min = 0, max = 1, value = 0.299f)
        PropertyWrite<Float> weightRed();

        @DefineFloat(min = 0, max = 1, value = 0.587f)
        PropertyWrite<Float> weightGreen();

        @DefineFloat(min = 0, max = 1, value = 0.114f)
        PropertyWrite<Float> weightBlue();

        /**
         * Off by default and marked internal, it is passed as the last argument of the native
         * call.
         */
        @DefineBoolean(value = false, relevance = Relevance.INTERNAL)
        PropertyWrite<Boolean> equalization();

        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();

    }

    @Override
    public List<Template<SettingsWeightedGrayscale>> getTemplates() {
        return Template.create(SettingsWeightedGrayscale.class);
    }


    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void run(FilterContext<SettingsWeightedGrayscale> context, IBitmap bitmap) {
        if(context.getSettings().enabled().get()){
            // All four settings are read at call time, with no lock taken and no separate source
            // bitmap, since bitmap is passed as both input and output.
            NativeEffects.EFFECTS_WeightedGrayscale(bitmap, bitmap,   context.getSettings().weightRed().get(),  context.getSettings().weightGreen().get(),  context.getSettings().weightBlue().get(),  context.getSettings().equalization().get());
        }
    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return PixelFormat.DEFAULT_BI_ENDIAN;
    }
}
