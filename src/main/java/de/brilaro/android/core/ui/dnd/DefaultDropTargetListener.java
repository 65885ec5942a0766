/*
 * Ignores enter, over and exit, and passes acceptance and the final drop to the current target's
 * import handler with the event's source, target and transferable.
 */
package de.brilaro.android.core.ui.dnd;

/**
 * The default DropTargetListener, that delegates all calls to the target
 * ImportHandler
 * 
 */
public class DefaultDropTargetListener implements DropTargetListener
{

	@Override
	public void dragEnter(DnDEvent dnDEvent)
	{
		// ignore
	}

	@Override
	public void dragOver(DnDEvent dnDEvent)
	{
		// ignore
	}

	@Override
	public void dragExit(DnDEvent dnDEvent)
	{
		// ignore
	}

	@Override
	public boolean accepts(DnDEvent dnDEvent)
	{
		return dnDEvent.getTarget()
			.getImportHandler()
			.canImport(dnDEvent.getSource(), dnDEvent.getTarget(), dnDEvent
				.getTransferable());
	}

	@Override
	public boolean drop(DnDEvent dnDEvent)
	{
		// The import handler's result becomes the drop's success flag in the context.
		return dnDEvent.getTarget()
			.getImportHandler()
			.importData(dnDEvent.getSource(), dnDEvent.getTarget(), dnDEvent
				.getTransferable());
	}

}
