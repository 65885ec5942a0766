package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.model.OrderPositionPart;

import java.io.File;

/**
 * Metafile that is exported as an order part of type "thumbnail".
 */
public class TxTThumbnail extends TxTMetafile {

	public TxTThumbnail(File file) {
		super(file);
	}

	/**
	 * Keeps everything the metafile export fills in and only replaces the type.
	 */
	@Override
	public OrderPositionPart asOrderPositionPart() {
		OrderPositionPart part = super.asOrderPositionPart();
		part.setType("thumbnail");
		return part;
	}
}
