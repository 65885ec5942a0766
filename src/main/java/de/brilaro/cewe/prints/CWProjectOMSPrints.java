package de.brilaro.cewe.prints;

import de.brilaro.cewe.cart.XTCIProducer;

/**
 * A prints project ordered at a store's photo station (DFM): its images go to the store by cable
 * or internet transfer, and the order is paid there.
 */
public class CWProjectOMSPrints extends CWProjectAbstractPrints {

	public static final String ID = "PHOTO_DESK_OMS";

	@Override
	public String getProjectModelKind() {
		return ID;
	}

	@Override
	public XTCIProducer createXTCIProducer() {
		return new PrintsProducer();
	}
}
