package de.brilaro.athentech.welrano;

import de.brilaro.property.InitialBoolean;
import de.brilaro.property.InitialFloat;
import de.brilaro.property.PropertyWrite;

/**
 * Variant for tint correction. It strengthens tint and vibrancy and disables skin tone correction.
 */
public interface SettingsWelraNoFixTint extends SettingsWelraNoDefault {

	/**
	 * The initial value 2.0 is a float for an integer property, meaning 2 out of 200.
	 */
	public interface Vibrancy extends SettingsWelraNoDefault.Vibrancy {

		/**
		 * The strength of the correction. Ranges from 0 (none applied) to 200 (full strength).
		 */
		@Override
		@InitialFloat(2.0f)
		PropertyWrite<Integer> value();
	}

	public interface SkinTone extends SettingsWelraNoDefault.SkinTone {

		@Override
		@InitialBoolean(false)
		PropertyWrite<Boolean> enabled();

	}

	/**
	 * Raises the tint strength from 0.5 to 0.9.
	 */
	public interface Tint extends SettingsWelraNoDefault.Tint {

		/**
		 * The strength of the correction. Ranges from 0 (none applied) to 1 (full strength).
		 */
		@Override
		@InitialFloat(0.9f)
		PropertyWrite<Float> value();
	}

	// overrides

	@Override
	PropertyWrite<SkinTone> skinTone();

	/**
	 * Narrowed so that the raised tint strength applies.
	 */
	@Override
	PropertyWrite<Tint> tint();

	/**
	 * Narrowed so that this variant's vibrancy start value applies.
	 */
	@Override
	PropertyWrite<Vibrancy> vibrancy();
}
