/*
 * Maps an address-check "error" element to an int code and a text attribute, five lists of city,
 * street, house number, house number addition and zip entries, and an optional trusted_enabled
 * flag. Each list entry is read as an InnerElementString. The getters return the held list itself,
 * so changes a caller makes to it show up in this object.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "error")
public class AddressError {
	
	/**
	 * A primitive int, so it is 0 unless something sets it.
	 */
	@Attribute
	private int code;
	
	@Attribute
	private String text;
	
	/**
	 * Each entry element's content is held as an InnerElementString, the same wrapper used by the
	 * four lists below.
	 */
	@ElementList(entry = "city")
	private List<InnerElementString> cities;
	
	@ElementList(entry = "street")
	private List<InnerElementString> streets;
	
	@ElementList(entry = "house_no")
	private List<InnerElementString> houseNos;
	
	@ElementList(entry = "house_no_additional")
	private List<InnerElementString> houseNosAdditonalInfo;
	
	@ElementList(entry = "zip")
	private List<InnerElementString> zips;
	
	/**
	 * Read as a number-encoded boolean. Being a boxed Boolean, it can stay null, and unboxing the
	 * result of isTrustedEnabled then throws NullPointerException.
	 */
	@Attribute(name = "trusted_enabled", boolNumber = true)
	private Boolean trustedEnabled;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<InnerElementString> getStreets() {
		return streets;
	}

	public void setStreets(List<InnerElementString> streets) {
		this.streets = streets;
	}

	public List<InnerElementString> getZips() {
		return zips;
	}

	public void setZips(List<InnerElementString> zips) {
		this.zips = zips;
	}

	public List<InnerElementString> getCities() {
		return cities;
	}

	public void setCities(List<InnerElementString> cities) {
		this.cities = cities;
	}

	public Boolean isTrustedEnabled() {
		return trustedEnabled;
	}

	public void setTrustedEnabled(Boolean trustedEnabled) {
		this.trustedEnabled = trustedEnabled;
	}

	public List<InnerElementString> getHouseNos() {
		return houseNos;
	}

	public void setHouseNos(List<InnerElementString> houseNos) {
		this.houseNos = houseNos;
	}

	public List<InnerElementString> getHouseNosAdditonalInfo() {
		return houseNosAdditonalInfo;
	}

	public void setHouseNosAdditonalInfo(
			List<InnerElementString> houseNosAdditonalInfo) {
		this.houseNosAdditonalInfo = houseNosAdditonalInfo;
	}
	
}
