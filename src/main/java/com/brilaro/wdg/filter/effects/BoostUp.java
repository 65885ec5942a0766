/*
 * Boosts color channels of an RGB bitmap with per-channel weights. The single default template
 * exposes SettingsBoostUp, and run copies the incoming bitmap so the native effect reads the
 * unchanged copy and writes into rgbBitmap. It supports the default pixel formats and reports
 * version 1.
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

public class BoostUp implements ImageFilter<BoostUp.SettingsBoostUp> {
    public static final String ID = "boostup";

    public interface SettingsBoostUp extends FilterSettings {
        /**
         * Each weight ranges from 0 to 255, and the defaults differ per channel: blue 127, green
         * 144 and red 244.
         */
        @DefineFloat(min = 0, max = 255, value = 127)
        PropertyWrite<Float> weightBlue();

        @DefineFloat(min = 0, max = 255, value = 144)
        PropertyWrite<Float> weightGreen();

        @DefineFloat(min = 0, max = 255, value = 244)
        PropertyWrite<Float> weightRed();

        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();
    }

    @Override
    public List<Template<SettingsBoostUp>> getTemplates() {
        return Template.create(SettingsBoostUp.class);
    }

    @Override
    public void run(FilterContext<SettingsBoostUp> context, IBitmap rgbBitmap) {
        // When the enabled flag is false, rgbBitmap is left exactly as it came in.
        if (context.getSettings().enabled().get()) {
            float wr = context.getSettings().weightRed().get();
            float wg = context.getSettings().weightGreen().get();
            float wb = context.getSettings().weightBlue().get();


            // The copy becomes the native source and rgbBitmap the destination, so pixels already
            // written during the effect are not read back as input.
            IBitmap origin = context.copy(rgbBitmap);
            NativeEffects.EFFECTS_BoostUp(origin, rgbBitmap, wr, wg, wb);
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
