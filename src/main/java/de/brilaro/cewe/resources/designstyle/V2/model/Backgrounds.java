/*
 * Reads a backgrounds element into an ordered array of background id strings. unmarshal first lets
 * IterableList read its shared list state, then binds the child background elements through the
 * nested XML class and copies each id in document order. processReferences is empty, so no name
 * resolution happens for this list.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

@Root(name = "backgrounds")
public class Backgrounds extends IterableList implements CustomUnmarshalling {

	@Root(name = "backgrounds")
	public static class XML {
		@ElementList(entry = "background")
		List<XML.Background> backgrounds;

		@Root(name = "background")
		public static class Background {
			@Attribute
			String id;
		}
	}

	/**
	 * Starts as an empty array so the count is zero and lookups return null before unmarshal runs.
	 */
	String[] mBackgroundIds = new String[0];

	public Backgrounds() {
	}

	public int getBackgroundCount() {
		return mBackgroundIds.length;
	}

	public String getBackgroundId(int i) {
		// An out-of-range index returns null instead of throwing, unlike Cliparts.getClipart.
		if (i < 0 || i >= mBackgroundIds.length) return null;
		return mBackgroundIds[i];
	}

	@Override
	public void unmarshal(Element e) throws UnmarshallingException {
		try {
			super.unmarshal(e);

			XMLUnmarshaller unmarschaller = new XMLUnmarshaller();

			XML xml = unmarschaller.unmarshal(e, XML.class);

			ArrayList<String> ids = new ArrayList<String>();

			for (XML.Background b : xml.backgrounds) {
				ids.add(b.id);
			}

			// The field is only replaced after every id is copied, so a failure earlier in the try
			// leaves the previous ids in place.
			mBackgroundIds = ids.toArray(new String[ids.size()]);
		} catch (Exception ex) {
			// Every failure, including one from the superclass step, is wrapped in a single
			// UnmarshallingException.
			throw new UnmarshallingException(ex);
		}
	}

	@Override
	public void processReferences(DesignStyleV2 designStyle) {

	}
}
