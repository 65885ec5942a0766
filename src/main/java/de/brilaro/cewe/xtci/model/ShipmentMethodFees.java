/*
 * Wraps the list of shipment_method_fee entries under a shipment_method_fees root; the getter and
 * setter pass the list reference through unchanged.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "shipment_method_fees")
public class ShipmentMethodFees implements Serializable{

	@ElementList(entry = "shipment_method_fee")
	private List<ShipmentMethodFee> shipmentMethodFee;

	public List<ShipmentMethodFee> getShipmentMethodFee(){
		return shipmentMethodFee;
	}

	public void setShipmentMethodFee(List<ShipmentMethodFee> shipmentMethodFee){
		this.shipmentMethodFee = shipmentMethodFee;
	}

}
