/*
 * Spot-colour PDF element that defaults to stretch fitting and adapts the inherited order part. It
 * sets the type to "spotpdf", replaces the element's own z with a fixed z, and clears the
 * rotation.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.OrderPositionProperties;
import de.brilaro.cewe.xtci.model.OrderPositionProperty;

import java.util.ArrayList;
import java.util.List;

public class TxtSpotPdf extends TxTObject {

	private String spotColor;

	public TxtSpotPdf() {
		setFitMethod(FitMethod.STRETCH);
	}

	public String getSpotColor() {
		return spotColor;
	}

	public void setSpotColor(String spotColor) {
		this.spotColor = spotColor;
	}

	@Override
	public OrderPositionPart asOrderPositionPart() {
		OrderPositionPart part = super.asOrderPositionPart();
		part.setType("spotpdf");
		part.setPositionZ(100000);
		part.setRotation(null);

		// When a colour is set, any properties from the inherited export are replaced by a single
		// spotcolor entry. Without a colour, whatever the inherited export set stays as it was.
		if (getSpotColor() != null) {
			OrderPositionProperty prop = new OrderPositionProperty(null, "spotcolor", getSpotColor());
			List<OrderPositionProperty> properties = new ArrayList<>();
			properties.add(prop);

			OrderPositionProperties props = new OrderPositionProperties();
			props.setProperties(properties);

			part.setProperties(props);
		}
		return part;
	}
}
