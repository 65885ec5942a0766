package de.brilaro.cewe.project;

import std.datasource.abstractions.dao.FieldEnum;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * This Wrapper for the Resource: <photoPaperType></photoPaperType>, the paper surface of a prints
 * project.
 */
public final class DTPhotoPaperType extends ImmutableDataTransfer<DTPhotoPaperType.PhotoPaperType> implements FieldEnum<DTPhotoPaperType.PhotoPaperType> {

	public DTPhotoPaperType(PhotoPaperType value) {
		super(value);
	}

	@Override
	public DTPhotoPaperType setValue(PhotoPaperType value) {
		return new DTPhotoPaperType(value);
	}

	public enum PhotoPaperType {
		GLOSSY("glossy"),
		MATT("matt");

		private final String mId;

		PhotoPaperType(String id) {
			mId = id;
		}

		/**
		 * The id used in stored print configurations.
		 */
		public String getId() {
			return mId;
		}

		/**
		 * Returns the type of the given id, or null for an unknown id.
		 */
		public static PhotoPaperType fromId(String id) {
			for (PhotoPaperType type : values()) {
				if (type.mId.equals(id)) {
					return type;
				}
			}
			return null;
		}
	}
}
