/*
 * Holds the layout collections and page types of a design style section and turns them into a
 * layout filter. unmarshal binds the section's child lists into arrays through the nested XML
 * holder. With required set, an absent or empty list is an error; otherwise it becomes an empty
 * array. getLayoutFilter passes the distinct designElementIds of the collections to a
 * LayoutProvider.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.exceptions.MissingRequiredElementException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

@Root(name = "Layouts")
public class Layouts{
	

	@Root(name = "__layouts")
	public static class XML {
		@ElementList(entry = "layoutCollection")
		List<LayoutCollection> layoutCollections;
		@ElementList(entry = "pageType")
		List<PageType> pageTypes;
		@Attribute
		String fill;
	}


	/**
	 * Both fields start as empty arrays, so the getters and the id loop work before unmarshal has
	 * run.
	 */
	LayoutCollection[] mLayoutCollections = new LayoutCollection[0];
	PageType[] mPageType = new PageType[0];
	
	public String[] getLayoutCollectionsDesignElementIds(){
		
		// Keeps the first occurrence of each id in its original order; for example, ids a, b, a
		// yield [a, b]. Each element costs a linear contains check.
		ArrayList<String> ids = new ArrayList<String>(8);
		for(LayoutCollection cur : mLayoutCollections){
			if(!ids.contains(cur.getDesignElementId())){
				ids.add(cur.getDesignElementId());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}
	
	public LayoutProvider.LayoutFilterRef getLayoutFilter(LayoutProvider layoutProvider){
		return layoutProvider.loadLayoutFilters(getLayoutCollectionsDesignElementIds());
	}
	
	public LayoutCollection[] getLayoutCollections() {
		return mLayoutCollections;
	}
	public void setLayoutCollections(LayoutCollection[] layoutCollections) {
		mLayoutCollections = layoutCollections;
	}
	public PageType[] getPageType() {
		return mPageType;
	}
	public void setPageType(PageType[] pageType) {
		mPageType = pageType;
	}

	public void unmarshal(XMLUnmarshaller unmarshaller, Element node,
			boolean required) throws CustomUnmarshalling.UnmarshallingException {
		try {
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);
			// Collections are checked before page types, so when both are missing and required is
			// set, the message names layoutCollection.
			if(xml.layoutCollections==null||xml.layoutCollections.isEmpty()){
				if(required){
					throw new MissingRequiredElementException("no <layoutCollection>");
				}else{
					mLayoutCollections = new LayoutCollection[0];
				}
			}else{
				mLayoutCollections = new LayoutCollection[xml.layoutCollections
						.size()];
				xml.layoutCollections.toArray(mLayoutCollections);
			}

			if(xml.pageTypes==null||xml.pageTypes.isEmpty()){
				if(required){
					throw new MissingRequiredElementException("no <pageType>");
				}else{
					mPageType = new PageType[0];
				}
			}else{
				
				mPageType = new PageType[xml.pageTypes.size()];
				xml.pageTypes.toArray(mPageType);
			}
		
		} catch (Exception e) {
			// Missing-element errors and binding failures alike reach the caller wrapped in
			// UnmarshallingException.
			throw new CustomUnmarshalling.UnmarshallingException(e);
		}

	}
	
}
