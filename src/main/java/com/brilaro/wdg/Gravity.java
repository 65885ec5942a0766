/*
 * Alignment flags that are combined as sets, such as the pair of vertical and horizontal centering
 * returned by CENTER().
 */
package com.brilaro.wdg;

import java.util.EnumSet;
import java.util.Set;

public enum Gravity {
    /**
     * No gravity.
     */
    NONE,

    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    CENTER_VERTICAL,
    CENTER_HORIZONTAL;

    private static final EnumSet<Gravity> CENTER = EnumSet.of(CENTER_VERTICAL, CENTER_HORIZONTAL);


    /**
     * Returns the combination of vertical and horizontal centering.
     */
    public static Set<Gravity> CENTER() {
        // Every call returns the same set instance rather than a copy.
        return CENTER;
    }

    private static final EnumSet<Gravity> CENTER_BOTTOM = EnumSet.of(BOTTOM, CENTER_HORIZONTAL);


}
