package com.brilaro.wdg;

/**
 * A transfer mode: how drawn pixels are combined with those already on the canvas.
 */
public interface IXfermode extends IDestroyable {

    enum Mode {
        CLEAR,
        SRC,
        DST,
        SRC_OVER,
        DST_OVER,
        SRC_IN,
        DST_IN,
        SRC_OUT,
        DST_OUT,
        SRC_ATOP,
        DST_ATOP,
        XOR,
        DARKEN,
        LIGHTEN,
        MULTIPLY,
        SCREEN,
        PLUS,
        OVERLAY
    }
}
