package de.brilaro.athentech.welrano;

import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.Switchable;

import de.brilaro.property.Auto;
import de.brilaro.property.DefineBoolean;
import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineInteger;
import de.brilaro.property.DefineString;
import de.brilaro.property.Documentation;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;
import de.brilaro.property.Relevance;

/**
 * This configuration block acts as a template for special versions like fixDark or fixTint.
 * It represents the default values.
 */
@SuppressWarnings("unused")
public interface SettingsWelraNoDefault extends FilterSettings {

	/**
	 * Selects how contrast correction weights contrast against detail. The integer from getValue()
	 * is the mode number, so HIGH_CONTRAST is 0 and HIGH_DETAILS is 1.
	 */
	@SuppressWarnings("unused")
	public enum ContrastMode {
		/**
		 * The numbers are passed on as mode codes, so keep them unchanged when reordering or
		 * adding constants. Use getValue() and not ordinal().
		 */
		HIGH_CONTRAST(0), HIGH_DETAILS(1);

		private final int mValue;

		/**
		 * The parameter shares the field's name, so the this qualifier is what makes the
		 * assignment reach the field.
		 */
		ContrastMode(final int mValue) {
			this.mValue = mValue;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * The text shows both name and code, for example "HIGH_DETAILS (1)". Nothing should parse
		 * it or use it as a key; use name() or getValue() for that.
		 */
		@Override public String toString() {
			return name() + " (" + mValue + ")";
		}
	}

	/**
	 * Controls how strongly automatic exposure acts. The default exposure block uses MODERATE,
	 * while the fix-dark variant raises it to AGGRESSIVE.
	 */
	@SuppressWarnings("unused") public enum AggressiveMode {
		/**
		 * The codes rise with aggressiveness, CONSERVATIVE 0 up to AGGRESSIVE 2.
		 */
		CONSERVATIVE(0), MODERATE(1), AGGRESSIVE(2);

		private final int mValue;

		AggressiveMode(final int mValue) {
			this.mValue = mValue;
		}

		public int getValue() {
			return mValue;
		}

		@Override public String toString() {
			return name() + " (" + mValue + ")";
		}
	}

	/**
	 * Mode for the digital camera filter. That filter is marked as not used and its switch is
	 * fixed to false.
	 */
	public enum DCFMode {
		STANDARD(0), VIVID(1);

		private final int mValue;

		DCFMode(final int mValue) {
			this.mValue = mValue;
		}

		public int getValue() {
			return mValue;
		}

		@Override public String toString() {
			return name() + " (" + mValue + ")";
		}
	}

	/**
	 * The codes do not follow aggressiveness: MOST_AGGRESSIVE is 3 while MORE_AGGRESSIVE is 0.
	 * Never derive strength from the number or the declaration order.
	 */
	public enum TintMode {
		MORE_AGGRESSIVE(0), RECOMMENDED(1), MORE_CONSERVATIVE(2), MOST_AGGRESSIVE(3);

		private final int mValue;

		TintMode(final int mValue) {
			this.mValue = mValue;
		}

		public int getValue() {
			return mValue;
		}

		@Override public String toString() {
			return name() + " (" + mValue + ")";
		}
	}

	/**
	 * Skin and depth bias applied by contrast correction. NO_CORRECTION (0) turns the bias off,
	 * and it is also the default.
	 */
	public enum BiasMode {
		NO_CORRECTION(0), ASIAN_SKIN(1), AVERAGE(2), AVERAGE_BRIGTHER(3);

		private final int mValue;

		BiasMode(final int mValue) {
			this.mValue = mValue;
		}

		public int getValue() {
			return mValue;
		}

		@Override public String toString() {
			return name() + " (" + mValue + ")";
		}
	}

	/** Enables or disables the entire perfectly clear filter. */
	@Documentation(value = "enables or disables the entire perfectly clear filter") PropertyWrite<Boolean> enabled();

	/**
	 * The jkvc storage alias where perfectly clear should store it's cached precalc data. If the alias does not exist,
	 * it is ignored and no caching is done.
	 */
	@DefineString("welraNoCache") @Documentation(value = "The jkvc storage alias where perfectly clear should store it's cached precalc data. If the alias does not exist, it is ignored and no caching is done.") PropertyWrite<String> cacheAlias();

	/**
	 * Exposure is either automatic or manual. If exposure is disabled, perfectly clear does automatic exposure
	 * correction and writes the used value back. In the reference manual it is named 'ass', however we renamed it for a
	 * better understanding.
	 */
	@Auto @Documentation(value = "Exposure is either automatic or manual. If exposure is disabled, perfectly clear does automatic exposure correction and writes the used value back. In the reference manual it is named 'ass', however we renamed it for a better understanding.") PropertyWrite<? extends Exposure> exposure();

	/** auto contrast */
	@Auto @Documentation(value = "Contrast correction") PropertyWrite<? extends Contrast> contrast();

	/** Sharpen the image */
	@Auto @Documentation(value = "Sharpen") PropertyWrite<? extends Sharpen> sharpen();

	/** color vibrancy */
	@Auto @Documentation(value = "Color Vibrancy") PropertyWrite<? extends Vibrancy> vibrancy();

	/** skin tone correction */
	@Auto @Documentation(value = "Skin tone correction") PropertyWrite<? extends SkinTone> skinTone();

	/** color cast shift */
	@Auto @Documentation(value = "Tint correction.") PropertyWrite<? extends Tint> tint();

	/**
	 * Digital Camera Filter
	 * <p/>
	 * technically not defined in the reference: DefClass optDCF(auto);
	 */
	@Auto @Documentation(value = "not used") PropertyRead<DCF> dcf();

	/**
	 * Light Diffusion
	 * <p/>
	 * make the images feel less noisy and add a soft glow by enabling variable guided (fast) filter.
	 */
	@DefineBoolean(value = false, range = DefineBoolean.RangeBoolean.JUST_FALSE, relevance = Relevance.INTERNAL) @Documentation(value = "not used") PropertyRead<Boolean> lightDiffusion();

	/**
	 * The identifier string this filter reports; settings and variants sharing this template carry
	 * the same id.
	 */
	@DefineString("WelraNoPro") @Override PropertyRead<String> filterId();

	/** exposure correction */
	public interface Exposure extends Switchable {
		/**
		 * For a better understanding, this value is inverted to 'bASS', so that setting the value
		 * (strength) is consistent with all other options.
		 * <p/>
		 * Set to FALSE to enable Automatic exposure correction and to ignore value
		 * (formerly known as strength). Perfectly Clear will determine the optimum value
		 * required for the input image. The value originally passed to the library value will be ignored
		 * and the recommended value will be automatically applied.
		 */
		@Override @DefineBoolean(false) @Documentation(value = "For a better understanding, this value is inverted to 'bASS', so that setting the value (strength) is consistent with all other options. Set to FALSE to enable Automatic exposure correction and to ignore value (formerly known as strength). Perfectly Clear will determine the optimum value required for the input image. The value originally passed to the library value will be ignored and the recommended value will be automatically applied.") PropertyWrite<Boolean> enabled();

		/**
		 * This determines the intensity of the exposure correction. The value ranges from 0% (none
		 * applied) to 100% (apply full strength) or possibly 150% for exceptional circumstances.
		 *
		 * note: this value will be ignored if enabled is false (automatic)
		 */
		@DefineInteger(value = 0, min = 0, max = 150) @Documentation(value = "Manual exposure, this parameter is ignored if disabled. If enabled is true, the value is overwritten with the automatically determined exposure") PropertyWrite<Integer> value();

		/**
		 * This value is the maximum of the target strength calculated from the Automatic Strength
		 * Selection algorithm (when exposure is disabled). The reference calls it 'governor', however we renamed it for a
		 * better understanding.
		 */
		@DefineInteger(value = 100, min = 100, max = 150, relevance = Relevance.INTERNAL) @Documentation(value = "This value is the maximum of the target strength calculated from the Automatic Strength Selection algorithm (when exposure is disabled). The reference calls it 'governor', however we renamed it for a better understanding.") PropertyRead<Integer> maxAutoExposure();

		/** Setting how the auto exposure is working. */
		@DefineEnum("MODERATE") @Documentation(value = "Setting how the auto exposure is working.") PropertyWrite<AggressiveMode> aggressiveMode();
	}

	/** contrast correction */
	public interface Contrast extends Switchable {
		/** 0-25 */
		@DefineInteger(value = 12, min = 0, max = 25) @Documentation(value = "Black enhancement sensitivity") PropertyWrite<Integer> blackEnhance();

		/** enables or disables the patented Medical Imaging technology. */
		@Override @DefineBoolean(true) @Documentation(value = "Set to TRUE to also apply Athentech’s patented Medical Imaging contrast technology.") PropertyWrite<Boolean> enabled();

		/**
		 * This is a float from 0 to 100, while the other percent-like values here are integers.
		 * The default of 93 sits near the top of the range.
		 */
		@DefineFloat(value = 93, min = 0, max = 100) @Documentation(value = "Intensity of contrast.") PropertyWrite<Float> value();

		/**
		 * Contrast mode
		 * <p/>
		 * For a better understanding, this value was renamed. The former documentation is still useful:
		 * <p/>
		 * optMode - Contrast Mode options, which is comprised of a union of the two enumerations below
		 * enumMode0 - Contrast Mode 0
		 * HIGH_CONTRAST (previously mode 0) is optimized to bring higher contrast to image.
		 * enumMode1 - Contrast Mode 1
		 * HIGH_DETAILS (previously mode 1) is optimized to bring out more details in the
		 * shadows, more details in the highlights, and more pleasing skin tones.
		 */
		@DefineEnum("HIGH_CONTRAST") @Documentation(value = "Select contrast mode. HIGH_CONTRAST (former known as mode 0) is optimized to bring higher contrast to image. HIGH_DETAILS (former known as mode 1) is optimized to bring out more details in the shadows, more details in the highlights, and more pleasing skin tones.") PropertyWrite<ContrastMode> mode();

		/** skin and depth bias mode, default value is NO_CORRECTION. */
		@DefineEnum("NO_CORRECTION") @Documentation(value = "Skin and Depth Bias mode. Recommended value is ${default} for average usage, unless you are printing to an indigo, iGen, or NexPress printer. If this is the case then use 3 for average usage with brighter tone.") PropertyWrite<BiasMode> biasMode();

		/**
		 * Skin and Depth Bias scale. The value ranges from 0 (none applied) to 1 (apply full)
		 * strength.
		 */
		@DefineFloat(value = 0f, min = 0f, max = 1f) @Documentation(value = "The strength of the bias scale, ${min} is none and ${max} is full strength") PropertyWrite<Float> biasScale();

	}

	/**
	 * Skin tone correction. Turning enabled off skips it, whatever value is set.
	 */
	public interface SkinTone extends Switchable {

		/** Implicitly disables the skin tone correction if false */
		@Override @DefineBoolean(true) @Documentation(value = "Set to TRUE (recommended) to enable skin tone correction. It’s a good idea to turn Skin Tone Correction on if correcting lots of people in the picture.") PropertyWrite<Boolean> enabled();

		/** intensity of the skin tone correction, from 0 (none) to 1 (full strength). */
		@DefineFloat(value = 0.75f, min = 0f, max = 1f) @Documentation(value = "Scale value to control intensity of skin tone correction. The value ranges from ${min} (none applied) to ${max} (apply full strength)") PropertyWrite<Float> value();

		/** version of the skin selection algorithm */
		@DefineInteger(value = 0, min = 0, max = 0, relevance = Relevance.INTERNAL) @Documentation(value = "Just use always 0") PropertyRead<Integer> version();
	}

	/**
	 * Sharpening. A value of 0 gives the same result as setting enabled to false.
	 */
	public interface Sharpen extends Switchable {

		/** ignores value if false. */
		@Override @DefineBoolean(true) @Documentation(value = "Set to TRUE to also apply sharpening filter to final image") PropertyWrite<Boolean> enabled();

		/** strength of the sharpening, from 0 (none) to 3 (strongest). */
		@DefineFloat(value = 1.5f, min = 0f, max = 3f) @Documentation(value = "This value controls how much sharpening to be applied. It starts from ${min} (none applied) to ${max} (strongest). Use ${min} for none (same effect as if enabled is set to FALSE) and ${max} for super sharpen image. ") PropertyWrite<Float> value();
	}

	/**
	 * Color vibrancy. The value is an integer from 0 to 200 and the default is 5, so small numbers
	 * are the normal case.
	 */
	public interface Vibrancy extends Switchable {
		/**
		 * Implicitly disables the color vibrancy feature if set false.
		 */
		@Override @DefineBoolean(true) @Documentation(value = "Set to true to enable Color Vibrancy in the library.") PropertyWrite<Boolean> enabled();

		/** The strength of the correction. Ranges from 0 (none applied) to 200 (full strength). */
		@DefineInteger(value = 5, min = 0, max = 200) @Documentation(value = "Degree of color vibrancy. This value will only be used when enabled. A good value may be ${value}") PropertyWrite<Integer> value();
	}

	/**
	 * Abnormal tint removal. It is off by default, unlike most corrections here.
	 */
	public interface Tint extends Switchable {

		/** enables the abnormal tint removal */
		@Override @DefineBoolean(false) @Documentation(value = "Set to TRUE to enable Abnormal Tint Removal.") PropertyWrite<Boolean> enabled();

		/** tint mode, being more aggressive */
		@DefineEnum("MOST_AGGRESSIVE") @Documentation(value = "Tint correction mode.") PropertyWrite<TintMode> mode();

		/**
		 * the strength of the correction value ranges from 0 (none applied)
		 * to 1 (apply full strength).
		 */
		@DefineFloat(value = 0.50f, min = 0f, max = 1f) @Documentation(value = "Scale effect of tint correction.") PropertyWrite<Float> value();
	}

	/**
	 * Digital Camera Filter
	 * Used for taking images "as is" and thereby not doing a whole lot of post processing on
	 * images. The library uses Digital Filters to enhance instead.
	 * <p/>
	 * This option will remove the appearance of over-sharpening in images. Old digital cameras
	 * tend to over-sharpen images. DCF takes the edge detection algorithm out of the library thus it
	 * does less enhancement to the image.
	 * <p/>
	 * Not used at the moment!
	 */
	@SuppressWarnings("unused")
	public interface DCF extends Switchable {
		/**
		 * The JUST_FALSE range allows only false, so this block can never be switched on.
		 */
		@Override @DefineBoolean(value = false, range = DefineBoolean.RangeBoolean.JUST_FALSE, relevance = Relevance.INTERNAL) @Documentation(value = "not used") PropertyWrite<Boolean> enabled();

		/**
		 * Read-only, so the DCF mode stays STANDARD.
		 */
		@DefineEnum("STANDARD") @Documentation(value = "not used") PropertyRead<DCFMode> mode();
	}
}
