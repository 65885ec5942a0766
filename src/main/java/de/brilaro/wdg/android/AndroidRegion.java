/*
 * Converts the toolkit's IRegion.Op values one to one into android.graphics.Region.Op, mapping
 * each of the six named ops to the Android op of the same name.
 */
package de.brilaro.wdg.android;

import android.graphics.Region;

import com.brilaro.wdg.IRegion;

/**
 * Maps the region operations to Android's.
 */
public final class AndroidRegion {

    private AndroidRegion() {
    }

    public static Region.Op getRegionOp(IRegion.Op op) {
        switch (op) {
            case DIFFERENCE:
                return Region.Op.DIFFERENCE;
            case INTERSECT:
                return Region.Op.INTERSECT;
            case UNION:
                return Region.Op.UNION;
            case XOR:
                return Region.Op.XOR;
            case REVERSE_DIFFERENCE:
                return Region.Op.REVERSE_DIFFERENCE;
            case REPLACE:
                return Region.Op.REPLACE;
            default:
                // Reached for any enum constant not listed above. A null op throws earlier, at the
                // switch.
                throw new IllegalArgumentException("unknown region op " + op);
        }
    }
}
