package de.brilaro.android.core.ui.dnd;

/**
 * DragSourceAdapter gives empty defaults for all of these callbacks.
 */
public interface DragSourceListener
{
	 /**
	  * is called when a drag opereation with this register was started every time.
	  * @param e
	  */
	 public void dragStart(DnDEvent e);

	 /**
	  * Called during the drag operation
	  * @param e
	  */
	 public void onDrag(DnDEvent e);
	
	 /**
	  * Is called when the drag operation enters the target. It acts more as a callback than 
	  * as a fly at "you-are-not-able-to-drop-here" scenario.
	  * @param e
	  */
	 public void dragEnter(DnDEvent e);

	 /**
	  * is called when the drag exits the target. If admission to target is needed, please do no use this 
	  * method. use instead of this the onDrag() callback scenario.
	  * @param e
	  */
	 public void dragExit(DnDEvent e);

	 /**
	  * Is called each time, a drag has taken place over the given implementation of this class. at this point
	  * no check is made if this view is silly to drop the data.
	  * @param e
	  */
	 public void dragOver(DnDEvent e);

	 /**
	  * is called at the end of the drop with regrads to a single implementor of this class.
	  * @param e
	  */
	 public void dragDropEnd(DnDEvent e);


	 /**
	  * Drop refused. Callback for dnd implementations to allow the target to inform the caller that the import is not accepted.
	  * @param e the dnd event which was dispatched to the target
	  */
	 public void dragDropRejected(DnDEvent e);
}
