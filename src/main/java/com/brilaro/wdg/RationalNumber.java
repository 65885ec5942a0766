package com.brilaro.wdg;

/**
 * A fraction such as an EXIF exposure time ("1/250") or aperture ("28/10").
 */
public class RationalNumber {
    private final long mNumerator;
    private final long mDenominator;

    public RationalNumber(long numerator, long denominator) {
        mNumerator = numerator;
        mDenominator = denominator;
    }

    public long getNumerator() {
        return mNumerator;
    }

    public long getDenominator() {
        return mDenominator;
    }

    public double doubleValue() {
        return (double) mNumerator / mDenominator;
    }

    /**
     * Parses "n/d", an integer or a decimal number (kept to six decimals); anything else, and null,
     * gives the fallback.
     */
    public static RationalNumber optParse(String s, RationalNumber fallback) {
        if (s == null) {
            return fallback;
        }
        String t = s.trim();
        try {
            int slash = t.indexOf('/');
            if (slash >= 0) {
                long d = Long.parseLong(t.substring(slash + 1).trim());
                return d == 0 ? fallback : new RationalNumber(Long.parseLong(t.substring(0, slash).trim()), d);
            }
            if (t.indexOf('.') < 0) {
                return new RationalNumber(Long.parseLong(t), 1);
            }
            return new RationalNumber(Math.round(Double.parseDouble(t) * 1000000), 1000000);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public String toString() {
        return mNumerator + "/" + mDenominator;
    }
}
