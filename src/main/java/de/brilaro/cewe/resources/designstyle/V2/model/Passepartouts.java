/*
 * Holds the passepartout design elements of a list, read inline from passepartout child elements.
 * For lists applied by name, processReferences swaps them for the elements that
 * DesignStyleV2.findPassepartout returns for each referenced name, so unmarshal has to run before
 * it.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidReferenceException;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Holds passepartout design elements, either inline or resolved by name from the design style.
 */
@Root(name = "passepartouts")
public class Passepartouts extends IterableList {
	DesignElement[] mPassepartouts = new DesignElement[0];

	public DesignElement[] getPassepartout() {
		return mPassepartouts;
	}

	public int getPassepartoutsCount() {
		return mPassepartouts.length;
	}

	public DesignElement getPassepartout(int i) {
		return mPassepartouts[i];
	}

	/**
	 * Linear search that returns the first element whose name equals name, or null when none
	 * matches.
	 */
	public DesignElement findPassepartout(String name) {
		for (DesignElement el : mPassepartouts) {
			if (name.equals(el.getName())) return el;
		}
		return null;
	}

	@Override
	public void unmarshal(Element e) throws UnmarshallingException {
		// The base unmarshal runs on the same element first.
		super.unmarshal(e);
		try {
			List<DesignElement> list = unmarshallList(new XMLUnmarshaller(), e, "passepartout", DesignElement.class);
			// A null list keeps the empty array.
			if (list != null) mPassepartouts = list.toArray(new DesignElement[list.size()]);
		} catch (Exception ex) {
			throw new UnmarshallingException(ex);
		}
	}

	@Override
	public void processReferences(DesignStyleV2 designStyle) throws InvalidReferenceException {
		// Only by-name lists are resolved. A name that is not found throws
		// InvalidReferenceException, and the array is replaced only once every name resolves, in
		// reference order.
		if (getApply() == ApplyEnum.BY_NAME) {
			ArrayList<DesignElement> found = new ArrayList<>();
			for (String name : mNameReferences) {
				DesignElement el = designStyle.findPassepartout(name);
				if (el == null) throw new InvalidReferenceException("passepartout " + name);
				found.add(el);
			}
			mPassepartouts = found.toArray(new DesignElement[found.size()]);
		}
	}
}
