/*
 * Common contract of renderable objects: id, z order, box, rotation, type and emptiness.
 */
package de.brilaro.cewe.render.model;

public interface RObject {
	String getId();
	int getZ();
	float getLeft();
	float getTop();
	float getWidth();
	float getHeight();
	float getRotation();
	boolean isFixedAutoRotation();
	RType getType();
	boolean isEmpty();
}
