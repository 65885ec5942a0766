/*
 * Reads one ruleset element into its name, its optional background, clipart, passepartout and text
 * lists, and any number of border lists. join merges rulesets into a new one. processReferences
 * then resolves by-name lists against the design style, and the find methods search this ruleset's
 * own lists by name. Lists that are absent stay null, while the borders field is always an array.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidReferenceException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A named set of rules (backgrounds, borders, cliparts, passepartouts, texts) that an orientation
 * applies; several rulesets of an orientation join into its effective ruleset.
 */
@Root(name = "ruleset")
public class Ruleset implements CustomUnmarshalling {
	/**
	 * Used only to read the name attribute through the reflection unmarshaller.
	 */
	@Root(name = "__ruleset")
	public static class XML {
		@Attribute
		String name;
	}

	String mName;
	Backgrounds mBackgrounds;
	Borders[] mBorders = new Borders[0];
	Cliparts mCliparts;
	Passepartouts mPassepartouts;
	Texts mTexts;

	/** The first value when it is set, else the second. */
	static <T> T firstOrSecond(T first, T second) {
		return first != null ? first : second;
	}

	public String getName() {
		return mName;
	}

	public Backgrounds getBackgrounds() {
		return mBackgrounds;
	}

	public Borders[] getBorders() {
		return mBorders;
	}

	public Cliparts getCliparts() {
		return mCliparts;
	}

	public Passepartouts getPassepartouts() {
		return mPassepartouts;
	}

	public Texts getTexts() {
		return mTexts;
	}

	/**
	 * Joins this ruleset with the next one of an orientation: the other's lists win where it has
	 * them; borders join per area type.
	 */
	public Ruleset join(Ruleset other) throws UnmarshallingException {
		// The result goes into a new ruleset and keeps this ruleset's name.
		Ruleset ret = new Ruleset();
		ret.mName = mName;
		ret.mBackgrounds = firstOrSecond(other.mBackgrounds, mBackgrounds);
		ret.mCliparts = firstOrSecond(other.mCliparts, mCliparts);
		ret.mPassepartouts = firstOrSecond(other.mPassepartouts, mPassepartouts);
		ret.mTexts = firstOrSecond(other.mTexts, mTexts);
		ArrayList<Borders> borders = new ArrayList<>();
		// Each of this ruleset's border lists keeps its place and is joined with the other's list
		// of the same area type when there is one.
		for (Borders b : mBorders) {
			Borders joined = b;
			for (Borders o : other.mBorders) {
				if (o.getAreaType() == b.getAreaType()) joined = b.join(o);
			}
			borders.add(joined);
		}
		// Area types that only the other has are appended after. Example: this has types A and B
		// and the other has B and C, so the result is A, then B joined, then C.
		for (Borders o : other.mBorders) {
			boolean known = false;
			for (Borders b : mBorders) known |= b.getAreaType() == o.getAreaType();
			if (!known) borders.add(o);
		}
		ret.mBorders = borders.toArray(new Borders[borders.size()]);
		return ret;
	}

	/**
	 * Returns the first border with that name across the border lists in their order, or null if
	 * there is none.
	 */
	public Borders.Border findBorder(String name) {
		for (Borders b : mBorders) {
			Borders.Border found = b.findBorder(name);
			if (found != null) return found;
		}
		return null;
	}

	public DesignElement findClipart(String name) {
		return mCliparts != null ? mCliparts.findClipart(name) : null;
	}

	public DesignElement findPassepartout(String name) {
		return mPassepartouts != null ? mPassepartouts.findPassepartout(name) : null;
	}

	/**
	 * Resolves backgrounds, each border list, cliparts and passepartouts, in that order; the first
	 * unresolved name stops it with InvalidReferenceException.
	 */
	public void processReferences(DesignStyleV2 ds) throws InvalidReferenceException {
		if (mBackgrounds != null) mBackgrounds.processReferences(ds);
		for (Borders b : mBorders) b.processReferences(ds);
		if (mCliparts != null) mCliparts.processReferences(ds);
		if (mPassepartouts != null) mPassepartouts.processReferences(ds);
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			mName = unmarshaller.unmarshal(node, XML.class).name;
			List<Borders> borders = new ArrayList<>();
			for (Node cur = node.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
				if (cur.getNodeType() != Node.ELEMENT_NODE) continue;
				Element e = (Element) cur;
				// A repeated backgrounds, cliparts, passepartouts or texts element overwrites the
				// earlier one. Borders elements accumulate in document order, and unknown tags are
				// ignored.
				switch (e.getTagName()) {
					case "backgrounds": mBackgrounds = unmarshaller.unmarshal(e, Backgrounds.class); break;
					case "borders": borders.add(unmarshaller.unmarshal(e, Borders.class)); break;
					case "cliparts": mCliparts = unmarshaller.unmarshal(e, Cliparts.class); break;
					case "passepartouts": mPassepartouts = unmarshaller.unmarshal(e, Passepartouts.class); break;
					case "texts": mTexts = unmarshaller.unmarshal(e, Texts.class); break;
					default: break;
				}
			}
			mBorders = borders.toArray(new Borders[borders.size()]);
		} catch (Exception e) {
			// Any failure, including one while reading the name, is wrapped.
			throw new UnmarshallingException(e);
		}
	}
}
