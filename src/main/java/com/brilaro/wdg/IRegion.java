package com.brilaro.wdg;

/**
 * Region operations, for combining a clip with the current one.
 */
public interface IRegion {

    enum Op {
        DIFFERENCE,
        INTERSECT,
        UNION,
        XOR,
        REVERSE_DIFFERENCE,
        REPLACE
    }
}
