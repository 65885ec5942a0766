package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "add_ons")
public class AddOns implements Serializable {
	
	@ElementList(entry = "add_on")
	private List<AddOn> addOns;

	public List<AddOn> getAddOns() {
		return addOns;
	}

	public void setAddOns(List<AddOn> addOns) {
		this.addOns = addOns;
	}
	
	/**
	 * finds and returns the {@link AddOn} of the passed product class which owns the passed article id
	 * 
	 * @param productClass
	 * @param articleId
	 * @return the matching add-on or null if none found
	 */
	public AddOn findAddOn(String productClass, int articleId) {
		// A list that was never set yields null instead of throwing.
		if(addOns==null) {
			return null;
		}
		// Returns the first add-on of the product class that links the article id; later matches
		// are ignored.
		for(int i=0, n=addOns.size(); i<n; i++) {
			AddOn addOn = addOns.get(i);
			// A null productClass throws NullPointerException here when the list is not empty.
			if(productClass.equals(addOn.getProductClass())) {
				// Add-ons without a linked-article list are skipped.
				if(addOn.getLinkedArticles()!=null && addOn.getLinkedArticles().getLinkedArticles()!=null) {
					for(int j=0, m=addOn.getLinkedArticles().getLinkedArticles().size(); j<m; j++) {
						int id = addOn.getLinkedArticles().getLinkedArticles().get(j).getId();
						if(id == articleId) {
							return addOn;
						}
					}
				}
			}
		}
		return null;
	}
	
	
	
}
