package de.brilaro.cewe.xtci.enums;

/**
 * Where an order is delivered; the ids are the delivery_type codes of the order service (see
 * model.OrderSource).
 */
public enum DeliveryType {
	POINT_OF_SALES (0),
	MAIL_ORDER (1),
	ON_SITE (2);

	private final int id;

	private DeliveryType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Unknown ids give null.
	 */
	public static DeliveryType fromId(int id) {
		for (DeliveryType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
