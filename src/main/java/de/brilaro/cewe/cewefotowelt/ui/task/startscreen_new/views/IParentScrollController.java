package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

/**
 * Coordinates are in pixels. Note that top is passed before left.
 */
public interface IParentScrollController {
	/**
	 * Scrolls the parent view of the class
	 * @param aTop	Desired top value in pixels
	 * @param aLeft	Desired left value in pixels
	 * @param aAnimated	Indicates whether the scroll should be animated
	 */
	void scrollToPosition(int aTop, int aLeft, boolean aAnimated);
}
