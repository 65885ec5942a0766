package com.brilaro.wdg;

/**
 * A compile time condition that the format of a Scalar must be known and converted before operation.
 * 
 * Every scalar should hold a unit so that corresponding conversion methods must be used. It is not allowed to create a Scalar with an invalid or undefined
 * unit. Unknown units should be safely caught.
 * 
 * Scalars should be immuteable.
 */
public class Scalar<Unit extends Scalar.UnitConverter<Unit>> extends Number{
	private final double mValue;
	private final Unit mUnit;

	private Scalar(double value, Unit unit) {
		mValue = value;
		mUnit = unit;
	}

	/** do not use this for low level precision things */
	public int intValue() {
		// Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return (int) mValue;
	}
	
	/** do not use this for low level precision things */
	public long longValue() {
		return (long) mValue;
	}

	public float floatValue() {
		return (float)mValue;
	}

	public double doubleValue() {
		return mValue;
	}

	public Unit getUnit() {
		return mUnit;
	}

	public double getValue() {
		return mValue;
	}

	public Scalar<Unit> getAs(Unit unit) {
		return unit.convertFrom(this);
	}

	@Override
	public String toString() {
		// The value is followed directly by the enum name, not its suffix, so the output does not
		// round-trip through the parse methods.
		return mValue + mUnit.toString();
	}

	public static float dipToPt(float value) {
		// A dip is 1/160 inch and a point 1/72 inch, so 160 dip gives 72 pt.
		return value * 72 / 160;
	}

	public static float ptToDip(float value) {
		return value * 160 / 72;
	}

	public interface UnitConverter<Unit extends UnitConverter<Unit>> {
		Scalar<Unit> convertFrom(Scalar<Unit> unit);
	}

	public enum UnitDensity implements UnitConverter<UnitDensity> {
		DotsPerMillimeter("dpmm"), DotsPerTenthsOfAMillimeter("dpthmm"), DotsPerInch("dpi"), UNSPECIFIED("");

		private final String ext;

		private UnitDensity(String ext) {
			this.ext = ext;
		}

		public String getExt() {
			return ext;
		}

		public static UnitDensity getUnit(String str) {
			if (str == null)
				return null;

			String lower = str.toLowerCase();
			// Enum order decides the match: UNSPECIFIED has an empty suffix, which every string
			// ends with, so it must stay last or it would catch input meant for a real unit.
			for (UnitDensity u : UnitDensity.values()) {
				if (lower.endsWith(u.ext)) {
					return u;
				}
			}
			return null;
		}

		/** Note: this is not for accuracy. The resulting numeric value is not exact. */
		public static Scalar<UnitDensity> parseDensity(String str) {
			UnitDensity unit = getUnit(str);
			if (unit == null)
				throw new IllegalArgumentException("cannot parse density of " + str);

			// The numeric part is everything before the matched suffix; for "300dpi" that is
			// "300". An input of only a suffix leaves an empty number and parseDouble throws
			// NumberFormatException.
			return density(Double.parseDouble(str.substring(0, str.length() - unit.getExt().length())), unit);
		}

		public static Scalar<UnitDensity> density(double value, UnitDensity unit) {
			return new Scalar<UnitDensity>(value, unit);
		}

		@Override
		/** Note: this is not for accuracy. The resulting numeric value is not exact. */
		public Scalar<UnitDensity> convertFrom(Scalar<UnitDensity> unit) {
			// check if we have trivial conversion
			if (unit.getUnit() == this) {
				return unit;
			}

			switch (unit.getUnit()) {

			case DotsPerMillimeter:
				switch (this) {
				case DotsPerMillimeter:
					return unit;
				case DotsPerTenthsOfAMillimeter:
					return new Scalar<UnitDensity>(unit.getValue() / 10, this);
				case DotsPerInch:
					// Dots per millimeter times millimeters per inch: 10 dpmm becomes 254 dpi.
					return new Scalar<UnitDensity>(unit.getValue() * 25.4, this);
				case UNSPECIFIED:
					break;
				}
				break;

			case DotsPerTenthsOfAMillimeter:
				switch (this) {
				case DotsPerMillimeter:
					return new Scalar<UnitDensity>(unit.getValue() * 10, this);
				case DotsPerTenthsOfAMillimeter:
					return unit;
				case DotsPerInch:
					return new Scalar<UnitDensity>(unit.getValue() * 10 * 25.4, this);
				case UNSPECIFIED:
					break;
				}
				break;

			case DotsPerInch:
				switch (this) {
				case DotsPerMillimeter:
					// Dots per inch times inches per millimeter: 254 dpi becomes about 10 dpmm,
					// not exactly, because the factor is rounded.
					return new Scalar<UnitDensity>(unit.getValue() * 0.0393700787, this);
				case DotsPerTenthsOfAMillimeter:
					// The tenth-of-a-millimeter factor is the per-millimeter one times 0.1, so 254
					// dpi becomes about 1 per tenth.
					return new Scalar<UnitDensity>(unit.getValue() * 0.0393700787 * 0.1, this);
				case DotsPerInch:
					return unit;
				case UNSPECIFIED:
					break;
				}
				break;
			case UNSPECIFIED:
				break;
			}

			// this case has not been expected
			throw new RuntimeException("implement this conversion " + unit.getUnit() + "->" + this);
		}
	}

	public enum UnitLength implements UnitConverter<UnitLength> {
		TenthsOfAMillimeter("'1/10mm"), HundredthsOfAMillimeter("'1/100mm"), Milimeter("mm"), Point("pt"), Pixel("px"), DIP("dp"), Inch("in"), UNSPECIFIED("");

		private static final UnitLength[] sValues = UnitLength.values();
		private final String ext;

		private UnitLength(String ext) {
			this.ext = ext;
		}

		public String getExt() {
			return ext;
		}

		public static UnitLength getUnit(String str) {
			if (str == null)
				return null;

			String lower = str.toLowerCase();
			// Suffix matching takes the first hit in declaration order, so a string ending in a
			// later unit's suffix that also ends in an earlier one resolves to the earlier one;
			// keep more specific suffixes before their endings.
			for (UnitLength u : sValues) {
				if (lower.endsWith(u.ext)) {
					return u;
				}
			}
			return null;
		}

		/** Note: this is not for accuracy. The resulting numeric value is not exact. */
		public Scalar<UnitLength> convertFrom(Scalar<UnitLength> unit) {
			// check if we have trivial conversion
			if (unit.getUnit() == this) {
				return unit;
			}

			// Only sources in millimeters or UNSPECIFIED, and dips to points, convert; every other
			// source unit throws below.
			switch (unit.getUnit()) {
			case Milimeter:
				switch (this) {
				case TenthsOfAMillimeter:
					return new Scalar<UnitLength>(unit.getValue() * 10.0, TenthsOfAMillimeter);
				case HundredthsOfAMillimeter:
					return new Scalar<UnitLength>(unit.getValue() * 100.0, HundredthsOfAMillimeter);
				case Inch:
					return new Scalar<UnitLength>(unit.getValue() / 25.4, Inch);
				case Point:
					// A point is 1/72 inch, so 25.4 mm become 72 pt.
					return new Scalar<UnitLength>(unit.getValue() / 25.4 * 72, Point);
				case DIP:
					// A dip is 1/160 inch, as in dipToPt.
					return new Scalar<UnitLength>(unit.getValue() / 25.4 * 160, DIP);
				default:
					// A pixel needs a screen density, which a length does not carry, so Pixel
					// gets the millimeter scalar back unchanged, still tagged Milimeter.
					return unit;
				}
			case DIP:
				if (this == Point) {
					return new Scalar<UnitLength>(dipToPt((float) unit.getValue()), Point);
				}
				break;
			case UNSPECIFIED:
				// An unspecified length is passed through as is for any target.
				return unit;
			default:
				break;
			}

			throw new RuntimeException("implement this conversion " + unit.getUnit() + "->" + this);

		}

		/** Note: this is not for accuracy. The resulting numeric value is not exact. */
		public static Scalar<UnitLength> parseLength(String str) {
			UnitLength unit = getUnit(str);
			if (unit == null)
				throw new IllegalArgumentException("cannot parse length of " + str);

			// Same split as for densities: "12.5mm" gives 12.5 with Milimeter, and a bare suffix
			// makes parseDouble throw.
			return length(Double.parseDouble(str.substring(0, str.length() - unit.getExt().length())), unit);
		}

		public static Scalar<UnitLength> length(double value, UnitLength unit) {
			return new Scalar<UnitLength>(value, unit);
		}
	}

	public enum UnitTime implements UnitConverter<UnitTime> {
		NANOSECONDS, MICROSECONDS, MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS;

		/** Note: this is not for accuracy. The resulting numeric value is not exact. */
		public static double toNanoseconds(Scalar<UnitTime> unit) {
			switch (unit.getUnit()) {
			case NANOSECONDS:
				return unit.mValue;
			case MICROSECONDS:
				return unit.mValue * 1000;
			case MILLISECONDS:
				return unit.mValue * 1e6;
			case SECONDS:
				return unit.mValue * 1e9;
			case MINUTES:
				return unit.mValue * (1e9 * 60);
			case HOURS:
				return unit.mValue * (1e9 * 60 * 60);
			case DAYS:
				return unit.mValue * (1e9 * 60 * 60 * 24);
			}
			// Unreachable while the switch covers every constant; a new constant needs a case
			// here.
			throw new InternalError();
		}

		/** Note: this is not for accuracy. The resulting numeric value is not exact. */
		public Scalar<UnitTime> convertFrom(Scalar<UnitTime> unit) {
			// Always goes through nanoseconds as a double; 2 hours becomes 7.2e12 ns, then 7200
			// seconds.
			switch (this) {

			case NANOSECONDS:
				return new Scalar<UnitTime>(toNanoseconds(unit), this);
			case MICROSECONDS:
				return new Scalar<UnitTime>(toNanoseconds(unit) / 1000.0, this);
			case MILLISECONDS:
				return new Scalar<UnitTime>(toNanoseconds(unit) / 1e6, this);
			case SECONDS:
				return new Scalar<UnitTime>(toNanoseconds(unit) / 1e9, this);
			case MINUTES:
				return new Scalar<UnitTime>(toNanoseconds(unit) / (1e9 * 60), this);
			case HOURS:
				return new Scalar<UnitTime>(toNanoseconds(unit) / (1e9 * 60 * 60), this);
			case DAYS:
				return new Scalar<UnitTime>(toNanoseconds(unit) / (1e9 * 60 * 60 * 24), this);
			}
			throw new InternalError();

		}

		public static Scalar<UnitTime> time(double value, UnitTime unit) {
			return new Scalar<UnitTime>(value, unit);
		}
	}

}
