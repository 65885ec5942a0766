/*
 * Declares the beautify settings template, which WelraNoPro registers under that name. It narrows
 * the inherited properties to writable ones and overrides initial values through property
 * annotations. Contrast and vibrancy start disabled. Exposure starts enabled in conservative
 * aggressive mode with a value of 20. Skin tone value starts at 0.71 and tint value at 0.
 */
package de.brilaro.athentech.welrano;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.InitialBoolean;
import de.brilaro.property.InitialFloat;
import de.brilaro.property.PropertyWrite;

public interface SettingsWelraNoBeautify extends SettingsWelraNoDefault {

    /**
     * Return types are narrowed to the nested interfaces below so their annotated initial values
     * apply to this template.
     */
    @Override
    PropertyWrite<? extends Contrast> contrast();

    @Override
    PropertyWrite<Exposure> exposure();

    @Override
    PropertyWrite<SkinTone> skinTone();

    @Override
    PropertyWrite<Tint> tint();

    @Override
    PropertyWrite<Vibrancy> vibrancy();

    interface Contrast extends SettingsWelraNoDefault.Contrast {
        @Override
        @InitialBoolean(false)
        PropertyWrite<Boolean> enabled();
    }

    interface Exposure extends SettingsWelraNoDefault.Exposure {
        @Override
        @DefineEnum("CONSERVATIVE")
        PropertyWrite<AggressiveMode> aggressiveMode();

        @InitialBoolean(true)
        @Override
        PropertyWrite<Boolean> enabled();


        @Override
        @InitialFloat(20)
        PropertyWrite<Integer> value();
    }

    interface SkinTone extends SettingsWelraNoDefault.SkinTone {
        @Override
        @InitialFloat(0.71f)
        PropertyWrite<Float> value();
    }

    interface Tint extends SettingsWelraNoDefault.Tint {
        @Override
        @InitialFloat(0f)
        PropertyWrite<Float> value();
    }

    interface Vibrancy extends SettingsWelraNoDefault.Vibrancy {
        @Override
        @InitialBoolean(false)
        PropertyWrite<Boolean> enabled();
    }
}
