/*
 * Checked exception that Transferable.getTransferData declares for flavors it cannot deliver.
 */
package de.brilaro.android.core.ui.dnd;

public class UnsupportedFlavorException extends Exception
{
	public UnsupportedFlavorException()
	{
		super();
	}
}
