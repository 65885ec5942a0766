/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): how layers
 * are blended.
 */
package com.renreria.ink.rasterization;

public enum BlendMode {
    BLENDMODE_NORMAL, BLENDMODE_NORMAL_REVERSE, BLENDMODE_ERASE, BLENDMODE_NONE, BLENDMODE_MAX, BLENDMODE_MIN,
    BLENDMODE_ADD, BLENDMODE_SUBSTRACT, BLENDMODE_SUBSTRACT_REVERSE, BLENDMODE_MULTIPLY_NO_ALPHA,
    BLENDMODE_MULTIPLY_NO_ALPHA_INVERT, BLENDMODE_OVERWRITE
}
