/*
 * A sepia filter. When it is enabled, run reads a strength slider and a gamma slider, each from 0
 * to 1, and hands them with a copy of the bitmap to NativeEffects.EFFECTS_Sepia, which writes into
 * the bitmap. Gamma correction is requested only when the gamma slider differs from its default.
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

public class Sepia implements ImageFilter<Sepia.SettingsSepia> {
    public static final String ID = "sepia";
    private static final float DEFAULT_GAMMA = 0.75f;
    private static final float TOTAL_GAMMA = 1.0f;
    /**
     * A total of 1.0 makes the strength a direct fraction of 256, so the default of 0.31 maps to
     * 79.
     */
    private static final float TOTAL_CONTRAST = 1.0f;

    @Override
    public List<Template<SettingsSepia>> getTemplates() {
        return Template.create(SettingsSepia.class);
    }

    @Override
    public void run(FilterContext<SettingsSepia> context, IBitmap bitmap) {
        boolean enabled = context.getSettings().enabled().get();
        if (enabled) {
            float weight = context.getSettings().contrast().get();
            float value = context.getSettings().gammaCorrection().get();
            // This is an exact float comparison: 0.75 is exactly the default and skips gamma,
            // while any other value such as 0.5 applies a gamma of (101 - 50) / 25 = 2.04.
            boolean applyGammaCorrection = DEFAULT_GAMMA != value;

            NativeEffects.EFFECTS_Sepia(context.copy(bitmap), bitmap, weight, TOTAL_CONTRAST, value, TOTAL_GAMMA, applyGammaCorrection);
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

    public interface SettingsSepia extends FilterSettings {
        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();

        @DefineFloat(min = 0f, max = 1f, value = 0.31f)
        PropertyWrite<Float> contrast();

        @DefineFloat(min = 0f, max = 1f, value = DEFAULT_GAMMA)
        PropertyWrite<Float> gammaCorrection();
    }
}
