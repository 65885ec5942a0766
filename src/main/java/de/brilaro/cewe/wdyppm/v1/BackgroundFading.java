/*
 * Lists three background fading levels. Each level pairs a stored id (0, 1, 2) with a divisor that
 * doubles per level (1, 2, 4), and constants can be looked up by id or by name.
 */
package de.brilaro.cewe.wdyppm.v1;

import java.util.HashMap;
import java.util.Map;

public enum BackgroundFading {
    F0(0, 1),
    F1(1, 2),
    F2(2, 4);
    
    private final int divisor;
    private final int id;

    /**
     * The arguments come as (id, divisor), the reverse of the field declaration order.
     */
    BackgroundFading(int id, int divisor) {
        this.divisor = divisor;
        this.id = id;
    }

    public int getDivisor() {
        return divisor;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan over the constants; a null id or an unmatched id such as 3 returns null.
     */
    public static BackgroundFading getByFadingId(Integer fade) {
        if (fade == null) {
            return null;
        }
        for (final BackgroundFading value : values()) {
            if (value.getId() == fade.intValue()) {
                return value;
            }
        }
        return null;
    }

    private static final Map<String, BackgroundFading> stringToEnum = new HashMap<>();


    // Initialize map from constant name to enum constant
    static {
        for (BackgroundFading op : values()) stringToEnum.put(op.toString(), op);
    }

    // Returns the constant for the string, or null if string is invalid
    public static BackgroundFading fromString(String symbol) {
        return stringToEnum.get(symbol);
    }
}
