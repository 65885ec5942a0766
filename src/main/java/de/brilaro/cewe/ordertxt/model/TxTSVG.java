/*
 * SVG element that defaults to stretch fitting and keeps the inherited export. Its toString lists
 * placement, rotation and file.
 */
package de.brilaro.cewe.ordertxt.model;

public class TxTSVG extends TxTObject {

	public TxTSVG() {
		setFitMethod(FitMethod.STRETCH);
	}

	@Override
	public String toString() {
		return "TxTSVG [" + "getX()=" + getX() + ", " + "getY()=" + getY() + ", " + "getZ()=" + getZ() + ", " + "getWidth()=" + getWidth() + ", " + "getHeight()=" + getHeight() + ", " + "getRotation()=" + getRotation() + ", "  + "getFile()=" + getFile() + "]";
	}

}
