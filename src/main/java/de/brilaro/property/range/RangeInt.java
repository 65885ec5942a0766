package de.brilaro.property.range;

/**
 * Implementation of the {@link de.brilaro.property.Range} for {@link Integer}
 */
public class RangeInt extends RangeNumber<Integer> {

    /**
     * Default {@link RangeInt} this means from {@link Integer#MIN_VALUE} to {@link Integer#MAX_VALUE}.
     */
    public RangeInt() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Define the {@link RangeInt} as the given Parameter describe.
     *
     * @param parFrom The minimal value of the {@link RangeInt}.
     * @param parTo   The maximal value of the {@link RangeInt}.
     */
    public RangeInt(final Integer parFrom, final Integer parTo) {
        super(parFrom, parTo);
    }

    @Override
    public boolean inRange(final Object parE) {
        // Only Integer instances pass; a Long or Short is rejected even when its value fits.
        if (parE instanceof Integer) {
            final Integer tmpInt = (Integer) parE;
            // Inclusive on both ends, unboxing the bounds, so a null bound throws
            // NullPointerException here.
            return (mFrom <= tmpInt)
                    && (tmpInt <= mTo);
        }
        return false;
    }

    @Override
    public String toString() {
        return "[" + mFrom + ";" + mTo + "]";
    }
}
