package de.brilaro.android.core.ui.dnd;

/**
 * This Interface is to be implemented by all ui widgets which will overwrite
 * touch events and would otherwise break the desired drag and drop behaviour.
 * Its the counterpart of the behaviour described in
 * {@link DnDContext#startAsDrag(DragSource, android.view.MotionEvent)}. The
 * DnDContext will never ask for implementation of this interface, since it
 * happens to much.
 * 
 * Example: <br>
 * 1.) A View really wants to have dnd<br>
 * 2.) A ScrollView wants to scroll wherever possible and therefore overwrites
 * ontouch<br>
 * 3.) A DnD is started, if a ontouch observation detects, that the pointer did
 * only stay still but does not scroll. Every litte bit of an scroll action will
 * cancel the alleged DnD intention.<br>
 * <br>
 * 
 */
public interface DnDDragStartable
{

	/**
	 * Listeners registered here are told when the widget decides a touch is a drag rather than its
	 * own gesture.
	 */
	public void registerOnDragStartListener(
			DnDOnDragStartListener onDragStartListener);

	public void unRegisterOnDragStartListener(
			DnDOnDragStartListener onDragStartListener);
}
