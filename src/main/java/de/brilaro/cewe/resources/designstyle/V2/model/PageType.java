/*
 * Reads a page type entry: its value attribute becomes a PageTypeEnum, and its id attribute is
 * stored trimmed.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import org.w3c.dom.Element;

@Root(name = "PageType")
public class PageType implements CustomUnmarshalling {

	@Root(name = "__page_type")
	public static class XML {
		@Attribute
		String value;
		@Attribute
		String id;

	}

	String mId;
	PageTypeEnum mPageType;

	public PageTypeEnum getPageType() {
		return mPageType;
	}

	public String getId() {
		return mId;
	}

	public void setPageType(PageTypeEnum pageType) {
		mPageType = pageType;
	}

	public void setId(String id) {
		mId = id;
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);
			mPageType = PageTypeEnum.fromXML(xml.value);
			// Any exception thrown by the binding, the enum lookup or the trim is rethrown wrapped
			// in UnmarshallingException.
			mId = xml.id.trim();
		} catch (Exception e) {
			throw new UnmarshallingException(e);
		}
	}
}
