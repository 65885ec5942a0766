/*
 * Sorts the page elements of a pages element into three arrays by each page's position. unmarshal
 * walks the direct children, reads each page element into a Page and files it by its PagePosition.
 * The getters then return those arrays, which start empty and are never null.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The pages of a design style by position: the first pages in order, the pages at an offset to
 * the last page, and the undefined pages that the pages between cycle through.
 */
@Root(name = "pages")
public class Pages implements CustomUnmarshalling {
	Page[] mFirstPages = new Page[0];
	Page[] mParticularPages = new Page[0];
	Page[] mUndefinedPages = new Page[0];

	public Page[] getFirstPages() {
		return mFirstPages;
	}

	public Page[] getParticularPages() {
		return mParticularPages;
	}

	public Page[] getUndefinedPages() {
		return mUndefinedPages;
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
			ArrayList<Page> first = new ArrayList<>(), particular = new ArrayList<>(), undefined = new ArrayList<>();
			for (Node cur = node.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
				// Text, comments and child elements with other tags are skipped.
				if (cur.getNodeType() != Node.ELEMENT_NODE || !((Element) cur).getTagName().equals("page")) continue;
				Page page = unmarshaller.unmarshal((Element) cur, Page.class);
				PagePosition pos = page.getPosition();
				// An offset to the last page is checked first, so it wins over undefined; any
				// other page counts as a first page, and each array keeps document order.
				if (pos.isOffsetToLastPage()) particular.add(page);
				else if (pos.isUndefinedPage()) undefined.add(page);
				else first.add(page);
			}
			// The fields are replaced only after every child has been read; any failure is wrapped
			// in UnmarshallingException and leaves the earlier arrays in place.
			mFirstPages = first.toArray(new Page[0]);
			mParticularPages = particular.toArray(new Page[0]);
			mUndefinedPages = undefined.toArray(new Page[0]);
		} catch (Exception e) {
			throw new UnmarshallingException(e);
		}
	}
}
