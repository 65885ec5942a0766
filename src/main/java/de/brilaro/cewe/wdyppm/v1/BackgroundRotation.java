package de.brilaro.cewe.wdyppm.v1;

import java.util.HashMap;
import java.util.Map;

/**
 * R270 is stored as -90, not 270, so a lookup with 270 finds nothing.
 */
public enum BackgroundRotation {
    // mapping from rotation: editor stores rotation to the right, diosophi to the left (sign change)
    /*
    here is the test data from editor:
direction   rotation
0   	        0
to the right	90
upside down	   180
to the left	  -90

     */
    R0(0),
    R90(90),
    R180(180),
    R270(-90);
    private final int degree;

    BackgroundRotation(int degree) {
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }

    /**
     * The match is on the stored degree. Pass -90 for R270, since 270 returns null.
     */
    public static BackgroundRotation getByRotation(Integer rotation) {
        if (rotation == null) {
            return null;
        }
        for (final BackgroundRotation value : values()) {
            if (value.getDegree() == rotation.intValue()) {
                return value;
            }
        }
        return null;
    }

    private static final Map<String, BackgroundRotation> stringToEnum = new HashMap<>();


    // Initialize map from constant name to enum constant
    static {
        for (BackgroundRotation op : values()) stringToEnum.put(op.toString(), op);
    }

    // Returns the constant for the string, or null if string is invalid
    public static BackgroundRotation fromString(String symbol) {
        return stringToEnum.get(symbol);
    }
}
