/*
 * SVG element that also carries an area id string.
 */
package de.brilaro.cewe.ordertxt.model;

public class TxTSVGCalendarium extends TxTSVG {

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	protected String areaId;
}
