/*
 * Lists twelve background hue steps from 0 to 330 degrees in 30-degree increments, looked up by
 * exact degree or by constant name.
 */
package de.brilaro.cewe.wdyppm.v1;

import java.util.HashMap;
import java.util.Map;

public enum BackgroundHue {
    H0(0), H30(30), H60(60), H90(90), H120(120), H150(150), H180(180),
    H210(210), H240(240), H270(270), H300(300), H330(330);

    private final int degree;

    BackgroundHue(int degree) {
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }

    /**
     * The degree must match exactly, with no wrapping or rounding: 30 gives H30, while 45, 360 or
     * null return null.
     */
    public static BackgroundHue getByHue(Integer hue) {
        if (hue == null) {
            return null;
        }
        for (final BackgroundHue value : values()) {
            if (value.getDegree() == hue.intValue()) {
                return value;
            }
        }
        return null;
    }

    private static final Map<String, BackgroundHue> stringToEnum = new HashMap<>();


    // Initialize map from constant name to enum constant
    static {
        for (BackgroundHue op : values()) stringToEnum.put(op.toString(), op);
    }

    // Returns the constant for the string, or null if string is invalid
    public static BackgroundHue fromString(String symbol) {
        return stringToEnum.get(symbol);
    }
}
