package de.torviria.xsvg;

/**
 * A point of the SVG user space.
 */
public interface Point {
	float getX();

	float getY();
}
