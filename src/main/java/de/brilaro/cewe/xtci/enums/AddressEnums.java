package de.brilaro.cewe.xtci.enums;

/**
 * The kinds and check states of a user's address, as the order service names them in the
 * address's type and status attributes.
 */
public final class AddressEnums {
	private AddressEnums() {
	}

	public enum Type {
		Billing("billing"),
		Shipping("shipping");

		private final String id;

		Type(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		/**
		 * @return the type with this id, or null for an unknown or missing id
		 */
		public static Type fromId(String id) {
			for (Type t : values()) {
				if (t.id.equalsIgnoreCase(id)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Verified: the address check of the order service passed; Trusted: the customer confirmed an
	 * address that could not be checked.
	 */
	public enum Status {
		Trusted("trusted"),
		Verified("verified");

		private final String id;

		Status(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		/**
		 * @return the status with this id, or null for an unknown or missing id
		 */
		public static Status fromId(String id) {
			for (Status s : values()) {
				if (s.id.equalsIgnoreCase(id)) {
					return s;
				}
			}
			return null;
		}
	}
}
