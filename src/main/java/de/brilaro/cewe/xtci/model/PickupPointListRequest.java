/*
 * Builds the pickuppointlist_request used to look up pickup points, adding search criteria to the
 * fields inherited from ClientRequest. Each criterion is wrapped in an InnerElement type that
 * matches its value kind: int, string, boolean or double. The annotations give the criteria order
 * values from 8 to 16. The criteria are a shipment method, a postal code, a pickup point id, a
 * city, a coordinate pair with a distance, and the truncate and force_hit flags. Setters just
 * store the wrapper they are given.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "pickuppointlist_request")
public class PickupPointListRequest extends ClientRequest {

	@Element(name = "shipment_method_id", order = 8)
	private InnerElementInt shipmentMethodId;
	@Element(order = 9)
	private InnerElementString zip;
	/**
	 * Order 10 places this between zip (9) and city (11), although its accessors are declared last
	 * in the class.
	 */
	@Element(order = 10, name = "pickup_point_id")
	private InnerElementString pickupPointId;
	@Element(order = 11)
	private InnerElementString city;
	@Element(order = 12)
	private InnerElementBoolean truncate;
	/**
	 * latitude, longitude and distance are the three double-valued criteria, orders 13 to 15.
	 */
	@Element(order = 13)
	private InnerElementDouble latitude;
	@Element(order = 14)
	private InnerElementDouble longitude;
	@Element(order = 15)
	private InnerElementDouble distance;
	@Element(name = "force_hit", order = 16)
	private InnerElementBoolean forceHit;

	public InnerElementInt getShipmentMethodId() {
		return shipmentMethodId;
	}

	public void setShipmentMethodId(InnerElementInt shipmentMethodId) {
		this.shipmentMethodId = shipmentMethodId;
	}

	public InnerElementString getZip() {
		return zip;
	}

	public void setZip(InnerElementString zip) {
		this.zip = zip;
	}

	public InnerElementString getCity() {
		return city;
	}

	public void setCity(InnerElementString city) {
		this.city = city;
	}

	public InnerElementBoolean getTruncate() {
		return truncate;
	}

	public void setTruncate(InnerElementBoolean truncate) {
		this.truncate = truncate;
	}

	public InnerElementDouble getLatitude() {
		return latitude;
	}

	public void setLatitude(InnerElementDouble latitude) {
		this.latitude = latitude;
	}

	public InnerElementDouble getLongitude() {
		return longitude;
	}

	public void setLongitude(InnerElementDouble longitude) {
		this.longitude = longitude;
	}

	public InnerElementDouble getDistance() {
		return distance;
	}

	public void setDistance(InnerElementDouble distance) {
		this.distance = distance;
	}

	public InnerElementBoolean getForceHit() {
		return forceHit;
	}

	public void setForceHit(InnerElementBoolean forceHit) {
		this.forceHit = forceHit;
	}

	public InnerElementString getPickupPointId() {
		return pickupPointId;
	}

	public void setPickupPointId(InnerElementString pickupPointId) {
		this.pickupPointId = pickupPointId;
	}

}
