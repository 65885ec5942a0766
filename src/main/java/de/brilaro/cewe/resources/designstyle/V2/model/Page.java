/*
 * Reads one page entry: a required template attribute and a position parsed into a PagePosition.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.MissingRequiredAttributeException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import org.w3c.dom.Element;

@Root(name = "Page")
public class Page implements CustomUnmarshalling{
	@Root(name = "__page")
	public static class XML {
		
		@Attribute
		String template;
		@Attribute
		String position;
	}
	
	
	public String getTemplate() {
		return mTemplate;
	}


	public void setTemplate(String template) {
		mTemplate = template;
	}


	public PagePosition getPosition() {
		return mPosition;
	}


	public void setPosition(PagePosition position) {
		mPosition = position;
	}


	String mTemplate;
	PagePosition mPosition;


	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);
			
			// A missing or empty template stops parsing with MissingRequiredAttributeException,
			// which is wrapped below in UnmarshallingException.
			if(xml.template==null||xml.template.isEmpty()){
				throw new MissingRequiredAttributeException("template");
			}
			mTemplate = xml.template;
			// An absent or empty position falls back to "defined", which gives POS_DEFINED; an
			// invalid one throws InvalidPagePositionException, which is also wrapped.
			mPosition = PagePosition.fromXML(xml.position,"defined");
		} catch (Exception e) {
			throw new UnmarshallingException(e);
		}
		
	}
}
