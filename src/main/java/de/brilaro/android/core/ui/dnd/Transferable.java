package de.brilaro.android.core.ui.dnd;

import java.io.IOException;

public interface Transferable
{
	public boolean isDataFlavorSupported(DataFlavor flavor);

	public DataFlavor[] getTransferDataFlavors();
	
	/**
	 * Throws UnsupportedFlavorException for flavors not offered by getTransferDataFlavors.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException;
	
	/**
	 * returns the DnDView from which this is the background representation. this may be null if there is
	 * no associated DnD View, so that all operations must be done on and with the implicit data.
	 * @return
	 */
	public DnDView getDnDView();
}
