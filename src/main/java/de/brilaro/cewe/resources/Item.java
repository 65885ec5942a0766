/*
 * Serializable bean mapped to an XML "item" element whose id and two order values are attributes;
 * equals and hashCode compare all three fields, treating two nulls as equal.
 */
package de.brilaro.cewe.resources;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "item")
public class Item implements Serializable
{
	/**
	 * Boxed types let each attribute be null when absent; null contributes 0 to the hash.
	 */
	@Attribute private String  id;
	@Attribute private Integer selectOrder;
	@Attribute private Integer viewOrder;

	public Item()
	{
		super();
	}

	public Integer getSelectOrder()
	{
		return selectOrder;
	}

	public void setSelectOrder(final Integer selectOrder)
	{
		this.selectOrder = selectOrder;
	}

	public Integer getViewOrder()
	{
		return viewOrder;
	}

	public void setViewOrder(final Integer viewOrder)
	{
		this.viewOrder = viewOrder;
	}

	public String getId()
	{
		return id;
	}

	public void setId(final String id)
	{
		this.id = id;
	}

	/**
	 * Combines id, selectOrder and viewOrder in that order, e.g. with only selectOrder = 2 set:
	 * 31*1+0 = 31, 31*31+2 = 963, 31*963+0 = 29853.
	 */
	@Override public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (selectOrder == null ? 0 : selectOrder.hashCode());
		result = prime * result + (viewOrder == null ? 0 : viewOrder.hashCode());
		return result;
	}

	@Override public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals an Item, even with identical
		// fields.
		if (getClass() != obj.getClass())
			return false;
		final Item other = (Item) obj;
		if (id == null)
		{
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		if (selectOrder == null)
		{
			if (other.selectOrder != null)
				return false;
		}
		else if (!selectOrder.equals(other.selectOrder))
			return false;
		if (viewOrder == null)
		{
			if (other.viewOrder != null)
				return false;
		}
		else if (!viewOrder.equals(other.viewOrder))
			return false;
		return true;
	}
}
