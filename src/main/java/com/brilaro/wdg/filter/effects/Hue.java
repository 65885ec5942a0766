/*
 * Rotates the hue of a bitmap. When the filter is enabled, run reads a weight from 0 to 1 and
 * passes a copy of the bitmap as source and the bitmap itself as destination to
 * NativeEffects.EFFECTS_HUE, so the result lands in the caller's bitmap.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.Template;

import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

import java.util.List;
import java.util.Set;

public class Hue implements ImageFilter<Hue.SettingsHue> {
    public static final String ID = "hue";

    @Override
    public List<Template<SettingsHue>> getTemplates() {
        return Template.create(SettingsHue.class);
    }

    @Override
    public void run(FilterContext<SettingsHue> context, IBitmap bitmap) {
        boolean enabled = context.getSettings().enabled().get();
        if (enabled) {
            float weightHue = context.getSettings().weightHue().get();

            // Passing a total of 1.0 turns the weight into a direct fraction of 360 degrees: 0.5
            // gives 50 of 100, which maps to 180.
            NativeEffects.EFFECTS_HUE(context.copy(bitmap), bitmap, weightHue, 1.0f);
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

    public interface SettingsHue extends FilterSettings {
        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();

        /**
         * The default of 0.5 maps to 180 degrees, 0 maps to 0 and 1 maps to 360.
         */
        @DefineFloat(min = 0f, max = 1f, value = 0.5f)
        PropertyWrite<Float> weightHue();
    }
}
