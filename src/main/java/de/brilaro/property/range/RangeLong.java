package de.brilaro.property.range;

/**
 * Implementation of the {@link de.brilaro.property.Range} of {@link Long}
 */
public class RangeLong extends RangeNumber<Long> {

    /**
     * Default {@link RangeLong} this means from {@link Long#MIN_VALUE} to {@link Long#MAX_VALUE}.
     */
    public RangeLong() {
        this(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * Define the {@link RangeLong} as the given Parameter describe.
     *
     * @param parFrom The minimal value of the {@link RangeLong}.
     * @param parTo   The maximal value of the {@link RangeLong}.
     */
    public RangeLong(final Long parFrom, final Long parTo) {
        super(parFrom, parTo);
    }

    @Override
    public boolean inRange(final Object parE) {
        // Only Long instances pass; an Integer of the same value is rejected.
        if (parE instanceof Long) {
            final Long tmpLong = (Long) parE;
            // Inclusive on both ends, unboxing the bounds, so a null bound throws
            // NullPointerException.
            return (mFrom <= tmpLong)
                    && (tmpLong <= mTo);
        }
        return false;
    }

    @Override
    public String toString() {
        return "[" + mFrom + ";" + mTo + "]";
    }
}
