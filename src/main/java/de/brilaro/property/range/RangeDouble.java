package de.brilaro.property.range;

/**
 * Implementation of the interface {@link de.brilaro.property.Range} of {@link java.lang.Double}.
 * <p/>
 */
public class RangeDouble extends RangeNumber<Double> {

    /**
     * Default {@link RangeDouble} this means from -{@link java.lang.Double#MAX_VALUE} to {@link java.lang.Double#MAX_VALUE}.
     */
    public RangeDouble() {
        // Negative MAX_VALUE is the lowest finite double, so the default accepts every finite
        // value.
        this(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * Define the {@link RangeDouble} as the given Parameter describe.
     *
     * @param parFrom The minimal value of the {@link RangeDouble}.
     * @param parTo   The maximal value of the {@link RangeDouble}.
     */
    public RangeDouble(final Double parFrom, final Double parTo) {
        super(parFrom, parTo);
    }

    /**
     * Only Double instances pass; an Integer or Float with the same value is rejected.
     */
    @Override
    public boolean inRange(final Object parE) {
        if (parE instanceof Double) {
            final Double tmpDouble = (Double) parE;
            // Both bounds are inclusive, and since every comparison with NaN is false, NaN is
            // never in range.
            return (mFrom.doubleValue() <= tmpDouble)
                    && (tmpDouble <= mTo.doubleValue());
        }
        return false;
    }

    @Override
    public String toString() {
        return "[" + mFrom + ";" + mTo + "]";
    }
}
