/*
 * Gives every DragSourceListener callback an empty body, so subclasses override only the drag
 * events they need.
 */
package de.brilaro.android.core.ui.dnd;

public class DragSourceAdapter implements DragSourceListener
{

	@Override
	public void dragEnter(DnDEvent e)
	{
		
	}

	@Override
	public void dragExit(DnDEvent e)
	{
		
	}

	@Override
	public void dragOver(DnDEvent e)
	{

	}

	@Override
	public void dragStart(DnDEvent e)
	{
				
	}

	@Override
	public void dragDropEnd(DnDEvent e)
	{
		
	}

	@Override
	public void onDrag(DnDEvent e)
	{
		
	}

	@Override
	public void dragDropRejected(DnDEvent e)
	{
		
	}

	/**
	 * Not declared in DragSourceListener, so only callers typed as DragSourceAdapter can reach it.
	 */
	public void dropActionChanged(DnDEvent e)
	{
		
	}
}
