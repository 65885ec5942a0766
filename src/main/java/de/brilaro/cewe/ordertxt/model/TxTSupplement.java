/*
 * Describes a supplement article, its quantity and an optional spot colour, and turns them into an
 * order part. It does not extend TxTObject, so asOrderPositionPart builds the part from scratch.
 * It sets the article id, the supplement type id and the quantity. A one-entry property list named
 * spotcolor is added only when a colour is set.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.enums.OrderPartType;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.OrderPositionProperties;
import de.brilaro.cewe.xtci.model.OrderPositionProperty;

import java.util.ArrayList;
import java.util.List;

public class TxTSupplement {

	private int articleId;
	private int quantity;
	private String spotColor;

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int id) {
		articleId = id;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int qty) {
		quantity = qty;
	}

	public String getSpotColor() {
		return spotColor;
	}

	public void setSpotColor(String colorname) {
		spotColor = colorname;
	}

	public OrderPositionPart asOrderPositionPart() {
		OrderPositionPart part = new OrderPositionPart();
		part.setArtId(getArticleId());
		part.setType(OrderPartType.Supplement.getId());
		part.setQuantity(getQuantity());

		// A null colour leaves the part with no properties object at all, rather than an empty
		// list.
		if (getSpotColor() != null) {
			OrderPositionProperty pro = new OrderPositionProperty(null, "spotcolor", getSpotColor());
			List<OrderPositionProperty> properties = new ArrayList<>();
			properties.add(pro);

			OrderPositionProperties props = new OrderPositionProperties();
			props.setProperties(properties);

			part.setProperties(props);
		}
		return part;
	}
}
