/*
 * Stand-in for the ink engine's GL rasterizer (the engine is not available here): a brush of
 * one colour.
 */
package com.renreria.ink.rasterization;

public class SolidColorBrush implements StrokeBrush {
}
