/*
 * Reads the ruleset children of a rulesets element into a list and answers questions across all of
 * them. It looks up a ruleset by name, gathers the clipart, passepartout, background and font ids
 * they need, and finds a border, clipart or passepartout by name. Searches go through the rulesets
 * in document order and return the first match.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidReferenceException;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The named rulesets of a design style.
 */
@Root(name = "rulesets")
public class Rulesets implements CustomUnmarshalling {
	List<Ruleset> mRulesets = new ArrayList<>();

	public List<Ruleset> getRulesets() {
		return mRulesets;
	}

	/**
	 * Returns the first ruleset whose name equals name, or null.
	 */
	public Ruleset getRuleset(String name) {
		for (Ruleset r : mRulesets) {
			if (name.equals(r.getName())) return r;
		}
		return null;
	}

	public String[] gatherRequiredCliparts() {
		// LinkedHashSet drops repeats and keeps first-seen order, so rulesets with ids x, y and
		// then y, z give x, y, z. The other gather methods work the same way.
		LinkedHashSet<String> ids = new LinkedHashSet<>();
		for (Ruleset r : mRulesets) {
			if (r.getCliparts() != null) for (String id : r.getCliparts().gatherRequiredCliparts()) ids.add(id);
		}
		return ids.toArray(new String[ids.size()]);
	}

	public String[] gatherRequiredPassepartouts() {
		LinkedHashSet<String> ids = new LinkedHashSet<>();
		for (Ruleset r : mRulesets) {
			// Rulesets without this list are skipped, as in the other gather methods.
			if (r.getPassepartouts() == null) continue;
			for (int i = 0; i < r.getPassepartouts().getPassepartoutsCount(); i++) {
				ids.add(r.getPassepartouts().getPassepartout(i).getDesignElementId());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	public String[] gatherRequiredBackgrounds() {
		LinkedHashSet<String> ids = new LinkedHashSet<>();
		for (Ruleset r : mRulesets) {
			Backgrounds bg = r.getBackgrounds();
			if (bg == null) continue;
			for (int i = 0; i < bg.getBackgroundCount(); i++) ids.add(bg.getBackgroundId(i));
		}
		return ids.toArray(new String[ids.size()]);
	}

	public String[] gatherRequiredFonts() {
		LinkedHashSet<String> ids = new LinkedHashSet<>();
		for (Ruleset r : mRulesets) {
			if (r.getTexts() == null) continue;
			for (Text t : r.getTexts().getTexts()) {
				// Texts without a font add nothing.
				if (t.getFont() != null) ids.add(t.getFont());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	public Borders.Border findBorder(String name) {
		for (Ruleset r : mRulesets) {
			Borders.Border b = r.findBorder(name);
			if (b != null) return b;
		}
		return null;
	}

	public DesignElement findClipart(String name) {
		for (Ruleset r : mRulesets) {
			DesignElement e = r.findClipart(name);
			if (e != null) return e;
		}
		return null;
	}

	public DesignElement findPassepartout(String name) {
		for (Ruleset r : mRulesets) {
			DesignElement e = r.findPassepartout(name);
			if (e != null) return e;
		}
		return null;
	}

	/**
	 * Delegates to each ruleset in order; the first failure stops the rest.
	 */
	public void processReferences(DesignStyleV2 ds) throws InvalidReferenceException {
		for (Ruleset r : mRulesets) r.processReferences(ds);
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			for (Node cur = node.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
				// Only direct ruleset children count. Each call appends to the existing list
				// without clearing it.
				if (cur.getNodeType() == Node.ELEMENT_NODE && ((Element) cur).getTagName().equals("ruleset")) {
					mRulesets.add(unmarshaller.unmarshal((Element) cur, Ruleset.class));
				}
			}
		} catch (Exception e) {
			// Failures are wrapped in UnmarshallingException, and rulesets read before the failure
			// remain in the list.
			throw new UnmarshallingException(e);
		}
	}
}
