/*
 * Holds selection criteria for areas: the area types given at construction, a flag for whether
 * empty placeholders may be selected (true by default), and a set of ids that must not be
 * selected. appliesTo() returns true for every area, so the criteria are only exposed through the
 * getters.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch;

import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;

import java.util.HashSet;

public class SelectionFilterArea implements ISelectionFilter {
	private final AreaType[] mAreaTypes;
	private boolean mEmptyPlaceholderAllowed = true;
	private HashSet<String> mBlockedIds = new HashSet<String>(); // do not select the areas with this id

	public SelectionFilterArea(AreaType... areaTypes) {
		mAreaTypes = areaTypes;

	}

	public final AreaType[] getAreaTypes() {
		return mAreaTypes;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public SelectionFilterArea setIsEmptyPlaceholderAllowed(boolean b) {
		mEmptyPlaceholderAllowed = b;
		return this;
	}

	public boolean isEmptyPlaceholderAllowed() {
		return mEmptyPlaceholderAllowed;
	}

	/**
	 * Adding the same id twice stores it once, since a HashSet is used.
	 */
	public void addBlockedId(String id) {
		mBlockedIds.add(id);
	}

	public boolean isIdBlocked(String id) {
		return mBlockedIds.contains(id);
	}

	public boolean appliesTo(Area object) {
		return true;
	}
}
