/*
 * Stores the plane types passed to the constructor as a selection filter and hands the same array
 * back through getPlaneTypes().
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch;

import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

/**
 * Restricts the current PlaneType for selection
 */
public class SelectionFilterPlane implements ISelectionFilter {
	private final PlaneType[] mPlaneTypes;

	/** init list of PlaneTypes */
	public SelectionFilterPlane(PlaneType... planeTypes) {
		// The varargs array is kept as passed, not copied; a call with no arguments yields an
		// empty array.
		mPlaneTypes = planeTypes;
	}

	public final PlaneType[] getPlaneTypes() {
		return mPlaneTypes;
	}
}
