package de.brilaro.cewe.resources;

/**
 * Background kinds, each carrying an explicit numeric id, so reordering the constants leaves getId
 * unchanged.
 */
public enum ProductionBackgroundType
{
	Unkown(0),
	Multicolor(1),
	Singlecolor(2),
	Motif(3);

	ProductionBackgroundType(final int id)
	{
		this.id = id;
	}

	private final int id;

	public int getId()
	{
		return id;
	}
}
