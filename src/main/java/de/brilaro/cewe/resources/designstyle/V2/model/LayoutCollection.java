/*
 * Reads one layout collection reference from an XML element, whose designElementId attribute is
 * required and is stored trimmed. The attribute is first bound into the nested XML holder by
 * XMLUnmarshaller, then checked and copied.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.MissingRequiredAttributeException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import org.w3c.dom.Element;

@Root(name = "LayoutCollection")
public class LayoutCollection implements CustomUnmarshalling {

	@Root(name = "__layout_collection")
	public static class XML {
		@Attribute
		String designElementId;
	}

	String mDesignElementId;

	public String getDesignElementId() {
		return mDesignElementId;
	}

	public void setDesignElementId(String designElementId) {
		mDesignElementId = designElementId;
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);
			// The check runs before trimming, so a value made only of spaces passes here and is
			// stored as an empty string.
			if (xml.designElementId == null || xml.designElementId.isEmpty()) {
				throw new MissingRequiredAttributeException("designElementId");
			}
			mDesignElementId = xml.designElementId.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
