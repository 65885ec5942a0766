/*
 * Describes a location list request that extends the shared client request with search fields:
 * zip, city, location id, coordinates, distance and several flags. Each field is a wrapper object
 * rather than a primitive, so a field left null can stay out of the request. The order values fix
 * where each element is written, and the accessors are plain get/set pairs.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "locationlist_request")
public class LocationListRequest extends ClientRequest {

	/**
	 * Orders run from 8 to 16 in this class, one value per field; keep them unique and ascending
	 * so the elements come out in the intended sequence after whatever the parent request writes.
	 */
	@Element(order = 8)
	private InnerElementString zip;

	@Element(order = 9)
	private InnerElementString city;

	/**
	 * XML name loc_id differs from the Java name, so the explicit name is required here; the same
	 * applies to force_hit and onsite_printer_only.
	 */
	@Element(order = 10, name = "loc_id")
	private InnerElementInt locId;

	@Element(order = 11)
	private InnerElementDouble latitude;

	@Element(order = 12)
	private InnerElementDouble longitude;

	@Element(order = 13)
	private InnerElementDouble distance;

	@Element(order = 14, name = "force_hit")
	private InnerElementBoolean forceHit;

	@Element(order = 15)
	private InnerElementBoolean truncate;

	/**
	 * Unlike the other fields this is a dedicated type that carries a text value plus a wlan_only
	 * attribute.
	 */
	@Element(order = 16, name = "onsite_printer_only")
	private OnSitePrinterOnly onSitePrinterOnly;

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

	public InnerElementInt getLocId() {
		return locId;
	}

	public void setLocId(InnerElementInt locId) {
		this.locId = locId;
	}

	/**
	 * isTruncate and getTruncate both return the same truncate field, so either name reaches the
	 * same object.
	 */
	public InnerElementBoolean isTruncate() {
		return truncate;
	}

	public void setTruncate(InnerElementBoolean truncate) {
		this.truncate = truncate;
	}

	public OnSitePrinterOnly getOnSitePrinterOnly() {
		return onSitePrinterOnly;
	}

	public void setOnSitePrinterOnly(OnSitePrinterOnly onSitePrinterOnly) {
		this.onSitePrinterOnly = onSitePrinterOnly;
	}

	public InnerElementBoolean getTruncate() {
		return truncate;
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
}
