package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The text rules of a ruleset, one per text type (the cewe tag of a text area).
 */
@Root(name = "texts")
public class Texts implements CustomUnmarshalling {
	List<Text> mTexts = new ArrayList<>();

	public List<Text> getTexts() {
		return mTexts;
	}

	/** The rule for the given type, or null. */
	public Text getText(String type) {
		for (Text t : mTexts) {
			if (type.equalsIgnoreCase(t.getType())) return t;
		}
		return null;
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			for (Node cur = node.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
				if (cur.getNodeType() == Node.ELEMENT_NODE && ((Element) cur).getTagName().equals("text")) {
					mTexts.add(unmarshaller.unmarshal((Element) cur, Text.class));
				}
			}
		} catch (Exception e) {
			throw new UnmarshallingException(e);
		}
	}
}
