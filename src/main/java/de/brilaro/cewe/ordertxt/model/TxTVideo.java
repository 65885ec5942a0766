/*
 * Video element that reports the Video order part type and puts its text before the inherited
 * toString output.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.enums.OrderPartType;

public class TxTVideo extends TxTObject {

	@Override
	public OrderPartType getXTCIType() {
		return OrderPartType.Video;
	}

	@Override
	public String toString() {
		return  "TxTVideo{" +
				"text='" + getText() + '\'' +
				'}' + " " + super.toString();
	}
}
