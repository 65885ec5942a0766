/*
 * Reads a cliparts element into an array of DesignElement entries. unmarshal reads the shared
 * IterableList state and then the child clipart elements, and an absent or empty result becomes an
 * empty array. For a byName list, processReferences rebuilds the array from elements that
 * DesignStyleV2 finds by name, and gatherRequiredCliparts reduces the entries to their distinct
 * design element ids.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidReferenceException;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

@Root(name="cliparts")
public class Cliparts extends IterableList
{
	/**
	 * Empty by default, so the count is zero and getClipart throws for any index before unmarshal.
	 */
	DesignElement[] mCliparts = new DesignElement[0];

	public Cliparts()
	{
	}


	public DesignElement[] getCliparts()
	{
		return mCliparts;
	}


	public int getClipartCount() {
		return mCliparts.length;
	}

	public DesignElement getClipart(int i) {
		// Out-of-range indexes throw IllegalArgumentException, unlike Backgrounds, which returns
		// null.
		if (i<0 || i>=mCliparts.length) throw new IllegalArgumentException("index out of range");
		return mCliparts[i];
	}

	/**
	 * Returns the distinct design element ids of the cliparts of this list.
	 */
	public String[] gatherRequiredCliparts()
	{
		// List.contains keeps first-seen order and drops repeats, so ids [a, b, a] give [a, b];
		// each check is a linear scan.
		DesignElement[] clipartIds = getCliparts();
		if (clipartIds==null) {
			return new String[0];
		}
		ArrayList<String> result = new ArrayList<>();
		for (DesignElement clipartId : clipartIds) {
			String s = clipartId.getDesignElementId();
			if (!result.contains(s)) {
				result.add(s);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public void unmarshal(Element e) throws CustomUnmarshalling.UnmarshallingException
	{
		super.unmarshal(e);

		try {
			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			XML xml = unmarshaller.unmarshal(e, XML.class);

			List<DesignElement> cliparts = unmarshallList(unmarshaller, e, "clipart", DesignElement.class);
			// Both a null and an empty result become a fresh empty array, so getCliparts never
			// returns null after unmarshal.
			if (cliparts != null && !cliparts.isEmpty()) {
				mCliparts = cliparts.toArray(new DesignElement[cliparts.size()]);
			} else {
				mCliparts = new DesignElement[0];
			}
		}
		catch (Exception ex)
		{
			throw new CustomUnmarshalling.UnmarshallingException(ex);
		}
	}

	/**
	 * @return the clipart with the given name or <code>null</code> if no such clipart is known.
	 */
	public DesignElement findClipart(String clipartName)
	{
		// Linear scan in array order; the first element whose name equals clipartName wins, and
		// clipartName must be non-null.
		if (mCliparts != null) {
			for (DesignElement el : mCliparts) {
				if (clipartName.equals(el.getName())) {
					return el;
				}
			}
		}
		return null;
	}


	@Override
	public void processReferences(DesignStyleV2 designStyle) throws InvalidReferenceException {
		// Entries keep the order of the name references and repeat when a name repeats; the array
		// is assigned only after the loop, so a missing name throws and leaves the previous
		// cliparts intact.
		if (getApply() == ApplyEnum.BY_NAME) {

			ArrayList<DesignElement> filtered = new ArrayList<>(16);
			for (String name : mNameReferences) {
				DesignElement cartOfContent = designStyle.findClipart(name);
				if (cartOfContent==null) {
					throw new InvalidReferenceException("clipart " +  name);
				}
				filtered.add(cartOfContent);
			}
			mCliparts = filtered.toArray(new DesignElement[filtered.size()]);
		}
	}


	/**
	 * No attributes are bound for the cliparts element; unmarshal still runs it through
	 * XMLUnmarshaller.
	 */
	@Root(name="__cliparts")
	public static class XML
	{

	}
}
