/*
 * Reads every child element named exactly "template" into a list in document order and serves
 * lookups and bulk operations over it. getTemplate returns the first template of that name, so a
 * later duplicate is never found; the other methods visit all templates in order.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownRulesetException;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The page templates of a design style, found by name.
 */
@Root(name = "templates")
public class Templates implements CustomUnmarshalling {
	List<Template> mTemplates = new ArrayList<>();

	public Template getTemplate(String name) {
		for (Template t : mTemplates) {
			// name must not be null, since equals is called on it; a template without a name never
			// matches.
			if (name.equals(t.getName())) return t;
		}
		return null;
	}

	public void computeEffectiveRulesets(DesignStyleV2 ds) throws UnknownRulesetException, UnmarshallingException {
		for (Template t : mTemplates) t.computeEffectiveRulesets(ds);
	}

	public String[] gatherRequiredLayoutCollections(OrientationEnum orientation) {
		// The insertion-ordered set drops ids that several templates or orientations share and
		// keeps the order in which each was first met.
		LinkedHashSet<String> ids = new LinkedHashSet<>();
		for (Template t : mTemplates) t.gatherRequiredLayoutCollections(orientation, ids);
		return ids.toArray(new String[ids.size()]);
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			for (Node cur = node.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
				// Unlike orientation tags in Template, this tag must match case-sensitively.
				if (cur.getNodeType() == Node.ELEMENT_NODE && ((Element) cur).getTagName().equals("template")) {
					mTemplates.add(unmarshaller.unmarshal((Element) cur, Template.class));
				}
			}
		} catch (Exception e) {
			throw new UnmarshallingException(e);
		}
	}
}
