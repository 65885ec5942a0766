/*
 * Combines brightness, contrast, saturation and gamma adjustments in one filter. When it is
 * enabled, run reads the sliders and marks each one as changed only when it differs from its
 * neutral default. It then passes the values and flags with a copy of the bitmap to
 * NativeEffects.EFFECTS_TuneImage, which applies only the changed steps in a fixed order. The
 * manual contrast value counts only while its switch is enabled, and the internal equalization
 * flag selects auto contrast in place of manual contrast.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.Switchable;
import com.brilaro.wdg.filter.Template;

import de.brilaro.property.Auto;
import de.brilaro.property.DefineBoolean;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.Documentation;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.Relevance;

import java.util.List;
import java.util.Set;

public class TuneImage implements ImageFilter<TuneImage.SettingsTuneImage> {
    public static final String ID = "tuneimage";
    /**
     * A slider that equals its default is treated as unchanged, and its native step is skipped.
     */
    private static final float DEFAULT_SATURATION = 0.5f;
    private static final float DEFAULT_GAMMA = 0.75f;
    private static final float DEFAULT_BRIGHTNESS = 0.0f;
    private static final float DEFAULT_CONTRAST = 0.0f;

    @Override
    public List<Template<SettingsTuneImage>> getTemplates() {
        return Template.create(SettingsTuneImage.class);
    }

    @Override
    public void run(FilterContext<SettingsTuneImage> context, IBitmap bitmap) {
        boolean enabled = context.getSettings().enabled().get();
        if (enabled) {
            float brightness = context.getSettings().brightness().get();
            // The contrast value is read even when its switch is off, but it is used only through
            // contrastChanged.
            float contrast = context.getSettings().contrast().get().value().get();
            float saturation = context.getSettings().saturation().get();
            float gammaValue = context.getSettings().gammaCorrection().get();

            boolean equalization = context.getSettings().equalization().get();

            // These checks use exact comparison, so -0.0 counts as unchanged because == treats it
            // as equal to 0.0.
            boolean brightnessChanged = DEFAULT_BRIGHTNESS != brightness;
            boolean contrastChanged = context.getSettings().contrast().get().enabled().get() && DEFAULT_CONTRAST != contrast;
            boolean saturationChanged = DEFAULT_SATURATION != saturation;
            boolean gammaChanged = DEFAULT_GAMMA != gammaValue;
            // With the total saturation fixed at 1.0, the default of 0.5 would map to a native
            // factor of 1.0, but saturationChanged skips the step at that value anyway.
            NativeEffects.EFFECTS_TuneImage(context.copy(bitmap), bitmap, brightness, brightnessChanged, contrast, contrastChanged, saturation, 1.0f, saturationChanged, gammaValue, gammaChanged, equalization);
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

    public interface SettingsTuneImage extends FilterSettings {
        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();

        /**
         * Brightness ranges from -1 to 1 and becomes a whole percent from -100 to 100 in the
         * native call.
         */
        @DefineFloat(min = -1f, max = 1f, value = 0f)
        PropertyWrite<Float> brightness();

        @Auto
        PropertyWrite<SettingsContrast> contrast();

        @DefineFloat(min = 0f, max = 1f, value = DEFAULT_SATURATION)
        PropertyWrite<Float> saturation();

        @DefineFloat(min = 0f, max = 1f, value = DEFAULT_GAMMA)
        PropertyWrite<Float> gammaCorrection();

        /**
         * When true, this replaces manual contrast with the native auto contrast step.
         */
        @DefineBoolean(relevance = Relevance.INTERNAL, value = false)
        PropertyWrite<Boolean> equalization();
    }

    public interface SettingsContrast extends Switchable {
        @Documentation("If disabled, autocontrast is applied.")
        @Override
        @DefineBoolean(true)
        PropertyWrite<Boolean> enabled();

        /**
         * The value is passed to the native contrast routine unscaled, as a float from -1 to 1.
         */
        @DefineFloat(min = -1f, max = 1f, value = 0f)
        PropertyWrite<Float> value();
    }
}
