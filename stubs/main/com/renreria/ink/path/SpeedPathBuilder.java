/*
 * Stand-in for the ink engine's speed path builder (the engine is not available here): see
 * PathBuilder.
 */
package com.renreria.ink.path;

public class SpeedPathBuilder extends PathBuilder {
}
