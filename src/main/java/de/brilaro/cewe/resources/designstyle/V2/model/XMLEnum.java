package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;

/**
 * Reads the enums of a design style from their XML text.
 */
public final class XMLEnum {
	private XMLEnum() {
	}

	/**
	 * An enum whose constants have a text in the design-style XML.
	 */
	public interface IXMLEnum {
		String xmlString();
	}

	/**
	 * The constant whose text is xml; null for null.
	 *
	 * @throws UnknownEnumException if no constant has that text
	 */
	public static <E extends Enum<E> & IXMLEnum> E fromXml(String xml, Class<E> type) throws UnknownEnumException {
		if (xml == null) {
			return null;
		}
		for (E e : type.getEnumConstants()) {
			if (e.xmlString().equals(xml)) {
				return e;
			}
		}
		throw new UnknownEnumException("'" + xml + "' is no " + type.getSimpleName());
	}

	/**
	 * As {@link #fromXml(String, Class)}, with ifEmpty for a missing or empty text.
	 */
	public static <E extends Enum<E> & IXMLEnum> E fromXml(String xml, Class<E> type, E ifEmpty) throws UnknownEnumException {
		if (xml == null || xml.isEmpty()) {
			return ifEmpty;
		}
		return fromXml(xml, type);
	}
}
