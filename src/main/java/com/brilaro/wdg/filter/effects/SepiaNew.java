/*
 * A sepia variant with a narrower strength slider and gamma correction that always runs. When the
 * filter is enabled, run passes the strength, the gamma slider and a copy of the bitmap to
 * NativeEffects.EFFECTS_Sepia, which writes the result into the bitmap.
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

public class SepiaNew implements ImageFilter<SepiaNew.SettingsSepiaNew> {
    public static final String ID = "sepianew";
    private static final float DEFAULT_GAMMA = 0.6f;
    private static final float TOTAL_GAMMA = 1.0f;
    /**
     * TOTAL_CONTRAST only bounds the strength slider, because run passes 1.0 as the total. The
     * largest strength, 0.4, therefore maps to 256 * 40 / 100 = 102.4, truncated to 102.
     */
    private static final float TOTAL_CONTRAST = 0.4f;

    @Override
    public List<Template<SettingsSepiaNew>> getTemplates() {
        return Template.create(SettingsSepiaNew.class);
    }

    @Override
    public void run(FilterContext<SettingsSepiaNew> context, IBitmap bitmap) {
        boolean enabled = context.getSettings().enabled().get();
        if (enabled) {
            float weight = context.getSettings().contrast().get();
            float value = context.getSettings().gammaCorrection().get();

            // Gamma is always applied here, even at the default of 0.6, which gives a factor of
            // (101 - 60) / 25, about 1.64.
            NativeEffects.EFFECTS_Sepia(context.copy(bitmap), bitmap, weight, 1.0f, value, TOTAL_GAMMA, true);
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

    public interface SettingsSepiaNew extends FilterSettings {
        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();

        /**
         * The default strength of 0.08 becomes 8 percent, which maps to 256 * 8 / 100 = 20.48,
         * truncated to 20.
         */
        @DefineFloat(min = 0f, max = TOTAL_CONTRAST, value = 0.08f)
        PropertyWrite<Float> contrast();

        @DefineFloat(min = 0f, max = 1f, value = DEFAULT_GAMMA)
        PropertyWrite<Float> gammaCorrection();
    }
}
