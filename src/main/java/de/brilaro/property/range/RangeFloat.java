package de.brilaro.property.range;

/**
 * Implementation of the {@link de.brilaro.property.Range} of {@link Float}
 */
public class RangeFloat extends RangeNumber<Float> {

    /**
     * Default {@link RangeFloat} this means from -{@link Float#MAX_VALUE} to {@link Float#MAX_VALUE}.
     */
    public RangeFloat() {
        // Negative MAX_VALUE is the lowest finite float, so the default covers all finite values.
        this(-Float.MAX_VALUE, Float.MAX_VALUE);
    }

    /**
     * Define the {@link RangeFloat} as the given Parameter describe.
     *
     * @param parFrom The minimal value of the {@link RangeFloat}.
     * @param parTo   The maximal value of the {@link RangeFloat}.
     */
    public RangeFloat(final Float parFrom, final Float parTo) {
        super(parFrom, parTo);
    }

    @Override
    public boolean inRange(final Object parE) {
        // Only Float instances pass; a Double of the same value is rejected.
        if (parE instanceof Float) {
            final Float tmpFloat = (Float) parE;
            // Both bounds are inclusive, and NaN never passes because it fails every comparison.
            return (mFrom.floatValue() <= tmpFloat)
                    && (tmpFloat <= mTo.floatValue());
        }
        return false;
    }

    @Override
    public String toString() {
        return "[" + mFrom + ";" + mTo + "]";
    }
}
