package de.brilaro.android.core.ui.dnd;

/**
 * Matching is by DataFlavor.equals between the transferable's flavors and the supported ones.
 */
public abstract class ImportHandler
{
	
	
	/**
	 * before some import is done, this method checks if the targets view can be imported by the source views transfer data. this method is called
	 * from both views from where the drop or drag is started from.
	 * @param source
	 * @param target
	 * @param transferable
	 * @return
	 */
	public boolean canImport(DragSource source, DropTarget target, Transferable transferable)
	{
		boolean res = false;
		
		// A null transferable is never importable; an empty flavor list on either side also gives
		// false.
		if (transferable == null)
		{
			return false;
		}
		
		DataFlavor transferFlavor[] = transferable.getTransferDataFlavors();
		DataFlavor possibleFlavors[] = getSupportedDataFlavors();
		
		for (int i = 0; i < transferFlavor.length; i++)
		{
			DataFlavor genericDataFlavor = transferFlavor[i];
			
			// the transfer flavor must be one of the supported flavors
			for (int j = 0; j < possibleFlavors.length; j++)
			{
				DataFlavor pFlav = possibleFlavors[j];

				// The first shared flavor returns true at once; order in either array does not
				// change the result.
				if (pFlav.equals(genericDataFlavor))
				{
					return true;	
				}
			}
		}
		
		// Reached only when no flavor matched.
		return res;
	}
	
	/**
	 * imports the data from the given transferable into the handling target. this method returns
	 * true if the import has taken place or false if it could not performed.
	 * @param source
	 * @param target
	 * @param transferable
	 * @return
	 */
	public abstract boolean importData(DragSource source, DropTarget target, Transferable transferable);
	
	/**
	 * returns all possible flavor within which important data can be transferred
	 * @return
	 */
	public abstract DataFlavor[] getSupportedDataFlavors();
}
