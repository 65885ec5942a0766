/*
 * Shipping methods with numeric ids and a flag telling whether pickup points are available for
 * them, plus lookup by id under two names.
 */
package de.brilaro.cewe.xtci.enums;

public enum ShipmentMethod {
	STANDARD_DELIVERY		(0, false),
	PPL_HOME				(50, false),
	DPD_POLAND				(62, false),
	HERMES_SHOP				(92, true),
	DHL_PACKSTATION			(96, true),
	PPL_PICKUP				(97, true),
	SWIP_BOX				(98, true),
	MONDIAL_RELAY			(103, true),
	POST_OFFICE				(105, true),
	FOXPOST					(106, true),
	COLIS_PRIVE_RELAIS		(108, true),
	ABRICOLIS				(109, true),
	BPOST					(110, true),
	MONDIAL_RELAY_ES		(113, true),
	INPOST					(114, true),
	DHL_SHOPS_POLAND		(116, true),
	WORKING_PLACE			(140, false),
	POSTNORD_CEWE_PB		(142, true),
	UPS_POLAND				(240, false),
	DHL_POLAND				(250, false),
	DPD_SLOVAKIA			(260, false),
	DPD_AUSTRIA				(270, false),
	POST_AT					(280, false);
	
	private final int 		id;
	/**
	 * True for ids 92 to 116 and for 142; false for the rest, including 0 and 140.
	 */
	private final boolean 	arePickupPointsAvailable;
	
	private ShipmentMethod(final int id, final boolean arePickupPointsAvailable){
		this.id = id;
		this.arePickupPointsAvailable = arePickupPointsAvailable;
	}
	
	public int getId(){
		return id;
	}

	public boolean arePickupPointsAvailable() {
		return arePickupPointsAvailable;
	}
	
	/**
	 * Ids are unique, so the scan finds at most one match: getById(96) gives DHL_PACKSTATION, and
	 * an unlisted id gives null.
	 */
	public static ShipmentMethod getById(final int id) {
		for (final ShipmentMethod type : ShipmentMethod.values()) {
			if (type.getId()==id) {
				return type;
			}
		}
		return null;
	}
	
	
	/**
	 * Gives the same result as getById.
	 */
	public static ShipmentMethod fromId(final int id) {
		return getById(id);
	}
}
