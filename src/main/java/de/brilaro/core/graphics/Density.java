/*
 * Describes a dot density as a number plus a unit, either dots per inch, per millimeter or per
 * tenth of a millimeter. parseDensity reads text such as "96dpi" by finding the unit from its
 * suffix through UnitDensity.getUnit and parsing the digits before it. getAs converts the stored
 * value into another unit with the factor 25.4 mm per inch. The Number methods return the raw
 * value in the stored unit.
 */
package de.brilaro.core.graphics;

/**
 * Describes the density of a given grid in a given unit of dots per inch, millimeter or tenths of a millimeter.<br>
 * A given representation might look like: 21mmx10mm at a 96dpi
 */
@Deprecated
public final class Density extends Number {
    private final double          value;
    private final UnitDensity unit;

    /**
     *
     * @param ex as 2dpi
     * @return the parsed density
     */
    public static Density parseDensity(String ex) {
        // The match ignores case, so "96DPI" also yields DotsPerInch.
        UnitDensity unitDensity = UnitDensity.getUnit(ex);
        if (unitDensity == null) {
            throw new IllegalArgumentException("cannot parse density of " + ex);
        }
        // The suffix is cut off by the length of its extension, so "96dpi" gives "96" and then
        // 96.0; a prefix that is not a number throws NumberFormatException.
        double d = Double.parseDouble(ex.substring(0, ex.length() - unitDensity.getExt().length()));

        return new Density(d, unitDensity);
    }

    public Density(double value, UnitDensity unit) {
        this.value = value;
        this.unit = unit;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return (int) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    /**
     * Example: 96 dpi as DotsPerMillimeter is 96 / 25.4, about 3.78.
     */
    public double getAs(UnitDensity unitDensity) {

        switch (unit) {
            case DotsPerInch:
                switch (unitDensity) {
                    case DotsPerInch:
                        return value;
                    case DotsPerMillimeter:
                        return value / 25.4;
                }
            case DotsPerTenthsOfAMillimeter:
                switch (unitDensity) {
                    case DotsPerInch:
                        return value * 25.4 * 10.0;
                    case DotsPerMillimeter:
                        return value * 10;
                }
            case DotsPerMillimeter:
                switch (unitDensity) {
                    case DotsPerInch:
                        return value * 25.4;
                    case DotsPerMillimeter:
                        return value;
                }

        }

        // This is reached whenever the target is DotsPerTenthsOfAMillimeter, because no inner
        // switch returns for that target.
        throw new RuntimeException("implement this conversion " + unit + "->" + unitDensity);
    }

    public static enum UnitDensity {
        /**
         * These extensions are the suffixes getUnit tests, in this declaration order.
         */
        DotsPerMillimeter("dpmm"), DotsPerTenthsOfAMillimeter("dpthmm"), DotsPerInch("dpi");

        private final String ext;

        private UnitDensity(String ext) {
            this.ext = ext;
        }

        /**
         * Returns the extension for this unit, like dpi in {5dpi}
         *
         * @return the extension
         */
        public String getExt() {
            return ext;
        }

        /**
         * Returns the first constant whose extension ends the lowercased text, and null for null
         * text or when no suffix matches.
         */
        public static UnitDensity getUnit(String ext) {
            if (ext == null) {
                return null;
            }
            ext = ext.toLowerCase();
            for (UnitDensity u : values()) {
                if (ext.endsWith(u.ext)) {
                    return u;
                }
            }
            return null;
        }
    }
}
