package de.brilaro.property.range;

import de.brilaro.property.Range;

/**
 * Default-{@link Range}, which is in range of every given Object.
 */
public class RangeUnlimited implements Range {

    @Override
    public boolean inRange(final Object parO) {
        // Accepts everything, null included.
        return true;
    }
}
