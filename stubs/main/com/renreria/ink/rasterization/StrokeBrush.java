/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): the brush a
 * stroke is filled with.
 */
package com.renreria.ink.rasterization;

public interface StrokeBrush {
}
