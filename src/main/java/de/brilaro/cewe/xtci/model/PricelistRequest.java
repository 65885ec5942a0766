/*
 * Builds a pricelist_request that filters by article groups. It adds four lists to the
 * ClientRequest fields: groups, input sources, transfer models and discount types. Each list is
 * written as repeated group, input_source, transfer_model or discount_type children with order
 * values 10 to 13. The setters store the given list itself.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "pricelist_request")
public class PricelistRequest extends ClientRequest {
	@ElementList(entry = "group", order = 10)
	private List<InnerElementInt> groups;
	@ElementList(entry = "input_source", order = 11)
	private List<InnerElementInt> inputSources;
	@ElementList(entry = "transfer_model", order = 12)
	private List<InnerElementInt> transferModels;
	@ElementList(entry = "discount_type", order = 13)
	private List<InnerElementString> discountTypes;

	public List<InnerElementInt> getGroups() {
		return groups;
	}

	public void setGroups(List<InnerElementInt> groups) {
		this.groups = groups;
	}

	public List<InnerElementInt> getTransferModels() {
		return transferModels;
	}

	public void setTransferModels(List<InnerElementInt> transferModels) {
		this.transferModels = transferModels;
	}

	public List<InnerElementString> getDiscountTypes() {
		return discountTypes;
	}

	public void setDiscountTypes(List<InnerElementString> discountTypes) {
		this.discountTypes = discountTypes;
	}

	public List<InnerElementInt> getInputSources() {
		return inputSources;
	}

	public void setInputSources(List<InnerElementInt> inputSources) {
		this.inputSources = inputSources;
	}

}
