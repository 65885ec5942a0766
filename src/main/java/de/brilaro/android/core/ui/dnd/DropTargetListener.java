package de.brilaro.android.core.ui.dnd;

/**
 * DnDWrapper starts with a DefaultDropTargetListener.
 */
public interface DropTargetListener
{
	public void dragEnter(DnDEvent e);

	public void dragExit(DnDEvent e);

	public void dragOver(DnDEvent e);
	
	/**
	 * Lets a target refuse an event before drop is called.
	 */
	public boolean accepts(DnDEvent e);
	
	/**
	 * this method is called when the drop operation has ended and the import should take place.
	 * @param e
	 * @return true if the import was performed successfully or false if not.
	 */
	public boolean drop(DnDEvent e);
}
