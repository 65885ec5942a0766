/*
 * Neutralizes a color cast by computing per-channel integer gains and applying them with a native
 * call. That call reads from a bitmap obtained via context.copy and writes into bitmap. With auto
 * on, the gains are measured from that bitmap and written back into the settings as weights. With
 * auto off, the stored weights are scaled to gains, and either way the same RGB reaches
 * EFFECTS_WhiteBalance.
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
 * Adjusts the RGB gains in order to neutralize the color cast within the image.
 * <ul>
 *   <li> auto=true: the gains are measured from the image and written back into the weights</li>
 *   <li> auto=false: the user defined weights are applied</li>
 * </ul>
 */
public class WhiteBalance implements ImageFilter<WhiteBalance.SettingsWhiteBalance> {

    public static final String ID = "whitebalance";

    @Override
    public List<Template<SettingsWhiteBalance>> getTemplates() {
        return Template.create(SettingsWhiteBalance.class);
    }

    @Override
    public void run(FilterContext<SettingsWhiteBalance> context, IBitmap bitmap) {
        if (context.getSettings().enabled().get()) {
            IBitmap t = context.copy(bitmap);
            RGB rgb;

            if (context.getSettings().auto().get()) {
                // Calculate and update automatic white balance
                rgb = NativeEffects.EFFECTS_MeasureWhiteBalance(t);
                // Measured components are divided by 255 to become weights; for example, r = 51
                // gives 0.2. This overwrites the stored weights, so after an auto run the settings
                // hold the last measurement.
                context.getSettings().weightRed().set(((float)rgb.r)/255.f);
                context.getSettings().weightGreen().set(((float)rgb.g)/255.f);
                context.getSettings().weightBlue().set(((float)rgb.b)/255.f);
            }else{
                // assign user defined white balance
                // scale weights from [-1 +1] to [-255 +255]
                rgb = new RGB();
                // The float-to-int cast truncates toward zero. Weight 0.5 gives 127.5, stored as
                // 127, and -0.5 gives -127, so the [-1, 1] range maps to [-255, 255].
                rgb.r = (int)(context.getSettings().weightRed().get()*255.0f);
                rgb.g = (int)(context.getSettings().weightGreen().get()*255.0f);
                rgb.b = (int)(context.getSettings().weightBlue().get()*255.0f);
            }
            NativeEffects.EFFECTS_WhiteBalance(t, bitmap, rgb);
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

    public interface SettingsWhiteBalance extends FilterSettings {
        /**
         * All three weights default to 0, which gives gains of 0 when auto is off.
         */
        @DefineFloat(min = -1, max = 1, value=0)
        PropertyWrite<Float> weightRed();

        @DefineFloat(min = -1, max = 1, value=0)
        PropertyWrite<Float> weightGreen();

        @DefineFloat(min = -1, max = 1, value=0)
        PropertyWrite<Float> weightBlue();

        /**
         * Defaults to true, so fresh settings measure the image rather than using the zero default
         * weights.
         */
        @DefineBoolean(value = true, relevance = Relevance.INTERNAL)
        PropertyWrite<Boolean> auto();

        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();
    }

}
