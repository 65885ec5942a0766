/*
 * Two transfer models, with ids 1 and 2, plus a lookup from id and a list of both.
 */
package de.brilaro.cewe.xtci.enums;

import de.brilaro.core.collections.Collections;

import java.util.List;

public enum TransferModel {
	STATIC (1),
	DYNAMIC (2);

	private final int id;
	
	private TransferModel(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Any id but 1 or 2, including 0, gives null.
	 */
	public static TransferModel fromId(int id) {
		for (final TransferModel transferModel : values()) {
			if (transferModel.id == id) {
				return transferModel;
			}
		}
		return null;
	}
	
	/**
	 * Contains both constants.
	 */
	public static List<TransferModel> all() {
		return Collections.asList(values());
	}
}
