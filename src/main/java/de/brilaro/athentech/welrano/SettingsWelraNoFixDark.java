/*
 * Derives a preset from the default filter settings that changes only a few values: auto exposure
 * runs in aggressive mode with its cap held at 125, contrast and skin tone start switched off, and
 * vibrancy and sharpening start at 1.0 and 1.2. Each nested interface overrides single accessors
 * of its parent, and the accessors at the end narrow their return types to these nested
 * interfaces.
 */
package de.brilaro.athentech.welrano;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.InitialBoolean;
import de.brilaro.property.InitialFloat;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.Relevance;

public interface SettingsWelraNoFixDark extends SettingsWelraNoDefault {

	public interface Exposure extends SettingsWelraNoDefault.Exposure {

		@Override
		@DefineEnum("AGGRESSIVE")
		PropertyWrite<AggressiveMode> aggressiveMode();

		/**
		 * Min and max both equal 125, so the cap stays at 125.
		 */
		@Override
		@DefineFloat(value = 125f, min = 125f, max = 125f, relevance = Relevance.INTERNAL)
		PropertyRead<Integer> maxAutoExposure();
	}

	public interface Contrast extends SettingsWelraNoDefault.Contrast {

		@Override
		@InitialBoolean(false)
		PropertyWrite<Boolean> enabled();
	}

	public interface Vibrancy extends SettingsWelraNoDefault.Vibrancy {

		@Override
		@InitialFloat(1.0f)
		PropertyWrite<Integer> value();

	}

	public interface Sharpen extends SettingsWelraNoDefault.Sharpen {

		@Override
		@InitialFloat(1.2f)
		PropertyWrite<Float> value();
	}

	public interface SkinTone extends SettingsWelraNoDefault.SkinTone {

		@Override
		@InitialBoolean(false)
		PropertyWrite<Boolean> enabled();
	}

	// overrides

	@Override
	PropertyWrite<Contrast> contrast();

	/**
	 * Narrowing the return type to the nested Exposure makes the accessor expose this preset's
	 * overrides; contrast, sharpen, skin tone and vibrancy follow the same pattern.
	 */
	@Override
	PropertyWrite<Exposure> exposure();

	@Override
	PropertyWrite<Sharpen> sharpen();

	@Override
	PropertyWrite<SkinTone> skinTone();

	@Override
	PropertyWrite<Vibrancy> vibrancy();
}
