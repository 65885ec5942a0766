package de.brilaro.property.range;

import de.brilaro.property.Range;

/**
 * Abstract class to present a {@link Range} of a {@link Number} subclass
 *
 * @param <E> type of the {@link Number}
 */
public abstract class RangeNumber<E extends Number> implements Range {

    /**
     * The start of the range
     */
    protected final E mFrom;
    /**
     * The end of the range
     */
    protected final E mTo;

    /**
     * Creates a range with the given bounds.
     *
     * @param parFrom Start Range of allowed value (inclusive)
     * @param parTo   End Range of allowed value (inclusive)
     */
    public RangeNumber(final E parFrom,
                       final E parTo) {
        // Bounds are stored as given, without checking for null or that from is not above to; from
        // above to makes every value out of range.
        mFrom = parFrom;
        mTo = parTo;
    }

    public E getFrom() {
        return mFrom;
    }

    public E getTo() {
        return mTo;
    }
}
