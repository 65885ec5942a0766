/*
 * Identifies a kind of transferred data by one string, given directly or taken from a class's full
 * name; equals and hashCode use only that string, so flavors built from the same class match.
 */
package de.brilaro.android.core.ui.dnd;

/**
 * A data flavor specifies what kind of data is transferred by a Transferable.
 * 
 */
public class DataFlavor
{
	private String mType;

	public DataFlavor(String type)
	{
		mType = type;
	}

	public DataFlavor(Class<?> type)
	{
		mType = type.getName();
	}

	public String getFlavor()
	{
		return mType;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mType == null) ? 0 : mType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a plain DataFlavor.
		if (DataFlavor.class != obj.getClass())
			return false;
		DataFlavor other = (DataFlavor) obj;
		if (mType == null)
		{
			if (other.mType != null)
				return false;
		}
		else if (!mType.equals(other.mType))
			return false;
		return true;
	}

}
