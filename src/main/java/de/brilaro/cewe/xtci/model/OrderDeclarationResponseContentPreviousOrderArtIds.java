/*
 * Wraps the list of previous order art id entries under one previous_order_art_ids element, and
 * only stores and exposes that list.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "previous_order_art_ids")
public class OrderDeclarationResponseContentPreviousOrderArtIds implements Serializable {

	@ElementList(entry = "previous_order_art_id")
	List<OrderDeclarationResponseContentPreviousOrderArtId> previousOrderArtIds;

	/**
	 * Returns the stored list itself rather than a copy.
	 */
	public List<OrderDeclarationResponseContentPreviousOrderArtId> getPreviousOrderArtIds() {
		return previousOrderArtIds;
	}

	public void setPreviousOrderArtIds(
			final List<OrderDeclarationResponseContentPreviousOrderArtId> previousOrderArtIds) {
		this.previousOrderArtIds = previousOrderArtIds;
	}
}
