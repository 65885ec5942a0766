/*
 * Reads a corner element's shape, position and length attributes through the nested XML binding.
 * Unlike the other elements, any failure is rethrown as an unchecked IllegalArgumentException.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import org.w3c.dom.Element;

public class Corner implements CustomUnmarshalling {
	public CornerShapeEnum getShape() {
		return mShape;
	}

	public CornerPositionEnum getPosition() {
		return mPosition;
	}

	public float getLength() {
		return mLength;
	}

	CornerShapeEnum mShape;
	CornerPositionEnum mPosition;
	float mLength;

	public Corner() {
	}

	@Override
	public void unmarshal(Element e) throws CustomUnmarshalling.UnmarshallingException {
		try {
			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			Corner.XML xml = unmarshaller.unmarshal(e, XML.class);
			mShape = CornerShapeEnum.fromXML(xml.shape);
			mPosition = CornerPositionEnum.fromXML(xml.position);
			mLength = PositiveLength.fromXML(xml.length);
		} catch (Exception ex) {
			// Unchecked, so callers catching only UnmarshallingException do not catch it; the
			// original failure is kept as the cause.
			throw new IllegalArgumentException("Invalid corner element", ex);
		}
	}

	public static class XML {
		@Attribute
		String shape;
		@Attribute
		String position;
		@Attribute
		String length;
	}
}
