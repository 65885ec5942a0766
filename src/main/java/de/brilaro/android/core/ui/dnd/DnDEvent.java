package de.brilaro.android.core.ui.dnd;

import android.view.MotionEvent;

/**
 * Event fired by the {@link DnDContext} to the registered
 * {@link DragSourceListener}, {@link DropTargetListener} to indicate the
 * current state of the dragging.
 * 
 */
public class DnDEvent
{
	/**
	 * Reference of the responsible context
	 */
	private DnDContext _context;

	/**
	 * The motion event which comes out of the very view or container where the events take place
	 */
	private MotionEvent _event;
	
	/**
	 * The current pending transferable
	 */
	private Transferable _transferable;

	/**
	 * System internal consturctor, only the drag context should do this
	 * 
	 * @param context
	 */
	public DnDEvent(DnDContext context)
	{

		_context = context;
	}

	/**
	 * Returns the motionevent
	 * 
	 * @return
	 */
	public final MotionEvent getMotionEvent()
	{
		return _event;
	}

	/**
	 * Only the context calls this; the same instance is reused for every callback, so listeners
	 * must not keep its values.
	 */
	protected void reset(MotionEvent ev, Transferable transferable)
	{
		_transferable = transferable;
		_event = ev;
	}

	/**
	 * Called by the target view, if it wants to refuse the drop. This also
	 * triggers a reject in the source
	 */
	public void rejectDrag()
	{
		// Rejecting finishes the drag at once through the context, sending dragDropRejected and
		// dragDropEnd to the source.
		_context.reject();
	}

	/**
	 * Returns true, if {@link #rejectDrag()} has not been fired and if the drop 
	 * was successful. This method is only valid in
	 * {@link DragSourceListener#dragDropEnd(DnDEvent)}, otherwise false is
	 * returned.
	 * 
	 * @return
	 */
	public boolean wasDropSuccessful()
	{
		// The context flag is reset after dragDropEnd, so outside it this reads false.
		return _context.wasCompletedSuccessful();
	}

	public Transferable getTransferable()
	{
		return _transferable;
	}

	public DragSource getSource()
	{
		// Source and target are read live from the context, so they turn null after a reset.
		return _context.getCurrentDragSource();
	}

	public DropTarget getTarget()
	{
		return _context.getCurrentDropTarget();
	}

}
