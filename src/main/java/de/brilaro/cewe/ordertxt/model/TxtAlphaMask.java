/*
 * Alpha mask image exported as an order part of type "alphamask". The part is built fresh rather
 * than from the inherited export, and copies z, file, id tag, reference and splits.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.Split;

public class TxtAlphaMask extends TxTImage {

	public TxtAlphaMask() {
		setFitMethod(FitMethod.STRETCH);
	}

	@Override
	public OrderPositionPart asOrderPositionPart() {
		OrderPositionPart part = new OrderPositionPart();
		part.setPositionZ(getZ());

		// The file size is the sum of all split sizes when splits exist, otherwise the file's
		// length. The long total is cast to int, so sizes above Integer.MAX_VALUE wrap.
		if (getSplits() != null) {
			long tmp = 0;
			for (Split s : getSplits().getSplits()) {
				tmp += s.getFilesize();
			}
			part.setFilesize((int) tmp);
		} else {
			part.setFilesize((int) getFile().length());
		}

		part.setType("alphamask");
		part.setFilename(getFile().getAbsolutePath());
		part.setPositionZ(getZ());

		if (getUniqueId() != null) {
			part.setUniqueIdTag(getUniqueId());
		}

		if (getRefObject() != null) {
			part.setReferenceOrderPartId(getRefObject());
		}

		if (getSplits() != null) {
			part.setSplits(getSplits());
		}
		return part;
	}
}
