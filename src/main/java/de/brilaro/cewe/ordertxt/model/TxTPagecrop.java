/*
 * Holds the four crop edges of a page as length scalars and exports them as an order part of type
 * "pagecrop". The export reads all four edges, so each setter must have been called with a
 * non-null scalar before asOrderPositionPart runs. Otherwise the getAs call on the null field
 * throws.
 */
package de.brilaro.cewe.ordertxt.model;

import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scalar.UnitLength;

import de.brilaro.cewe.xtci.model.OrderPositionPart;

public class TxTPagecrop extends TxTObject {

	private Scalar<UnitLength> cropX1;
	private Scalar<UnitLength> cropX2;
	private Scalar<UnitLength> cropY1;
	private Scalar<UnitLength> cropY2;

	public Scalar<UnitLength> getCropX1() {
		return cropX1;
	}

	public void setCropX1(Scalar<UnitLength> scalar){
		this.cropX1 = scalar;
	}

	public Scalar<UnitLength> getCropY1() {
		return cropY1;
	}

	public void setCropY1(Scalar<UnitLength> scalar) {
		this.cropY1 = scalar;
	}

	public Scalar<UnitLength> getCropX2() {
		return cropX2;
	}

	public void setCropX2(Scalar<UnitLength> scalar) {
		this.cropX2 = scalar;
	}

	public Scalar<UnitLength> getCropY2() {
		return cropY2;
	}

	public void setCropY2(Scalar<UnitLength> scalar) {
		this.cropY2 = scalar;
	}

	@Override
	public OrderPositionPart asOrderPositionPart() {
		OrderPositionPart part = new OrderPositionPart();
		part.setType("pagecrop");

		// Each edge is expressed in tenths of a millimetre, multiplied by 100, and truncated by
		// the int cast. For example, 12.3456 tenths gives 1234.56, which is stored as 1234. The
		// same conversion applies to the three lines below.
		part.setCropX1((int) (cropX1.getAs(UnitLength.TenthsOfAMillimeter).doubleValue() * 100.0));
		part.setCropY1((int) (cropY1.getAs(UnitLength.TenthsOfAMillimeter).doubleValue() * 100.0));
		part.setCropX2((int) (cropX2.getAs(UnitLength.TenthsOfAMillimeter).doubleValue() * 100.0));
		part.setCropY2((int) (cropY2.getAs(UnitLength.TenthsOfAMillimeter).doubleValue() * 100.0));

		return part;
	}

	@Override
	public String toString() {
		return "TxTPagecrop [" + "cropX1=" + getCropX1() + "," + "cropY1=" + getCropY1() + "," + "cropX2=" + getCropX2() + "," + "cropY2=" + getCropY2() + "]";
	}

}
