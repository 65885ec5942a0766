/*
 * Builds a template from its XML element. The name attribute comes through the reflective
 * unmarshaller, and each orientation child element is unmarshalled in document order into the
 * list. Lookups and the ruleset computation walk the orientations in that order, so the first
 * matching orientation wins in getOrientation. Layout collection ids are added to a set passed in
 * by the caller, which lets several templates share one set.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownRulesetException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A named page template of a design style with its orientations.
 */
@Root(name = "template")
public class Template implements CustomUnmarshalling {
	/**
	 * Holds only the name attribute; unmarshal reads the orientation children by hand.
	 */
	@Root(name = "__template")
	public static class XML {
		@Attribute
		String name;
	}

	String mName;
	List<Orientation> mOrientations = new ArrayList<>();

	public String getName() {
		return mName;
	}

	/** The first orientation that matches the given one, or null. */
	public Orientation getOrientation(OrientationEnum orientation) {
		for (Orientation o : mOrientations) {
			if (o.matchesOrientation(orientation)) return o;
		}
		return null;
	}

	public void computeEffectiveRulesets(DesignStyleV2 ds) throws UnknownRulesetException, UnmarshallingException {
		for (Orientation o : mOrientations) o.computeEffectiveRuleset(ds);
	}

	/** The layout collections of the orientations matching the given one; all of them for null. */
	public void gatherRequiredLayoutCollections(OrientationEnum orientation, LinkedHashSet<String> into) {
		for (Orientation o : mOrientations) {
			if (orientation == null || o.matchesOrientation(orientation)) {
				for (String id : o.getLayoutCollectionsDesignElementIds()) into.add(id);
			}
		}
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			mName = unmarshaller.unmarshal(node, XML.class).name;
			for (Node cur = node.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
				// The tag is compared case-insensitively, so "Orientation" is read too; text nodes
				// and other elements are skipped.
				if (cur.getNodeType() == Node.ELEMENT_NODE && ((Element) cur).getTagName().equalsIgnoreCase("orientation")) {
					mOrientations.add(unmarshaller.unmarshal((Element) cur, Orientation.class));
				}
			}
		} catch (Exception e) {
			// Any failure, whether of the name or of an orientation, is wrapped as
			// UnmarshallingException and leaves the template partly filled.
			throw new UnmarshallingException(e);
		}
	}
}
