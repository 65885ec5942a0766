/*
 * Builds a request with the same pricelist_request root as PricelistRequest, but it selects prices
 * by article ids instead of groups. It also adds two Boolean attributes, show_dpi and show_forms.
 * Its lists are written as repeated art_id, input_source, transfer_model and discount_type
 * children.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "pricelist_request")
public class PricelistRequestArtIds extends ClientRequest {
	/**
	 * Boolean rather than boolean, so the attribute can be left unset as null.
	 */
	@Attribute(name = "show_dpi")
	private Boolean showDpi;
	@Attribute(name = "show_forms")
	private Boolean showForms;
	@ElementList(entry = "art_id", order = 11)
	private List<InnerElementInt> artIds;
	/**
	 * Declared before inputSources, but its order 13 places it after input_source (12); art_id
	 * uses 11 and discount_type uses 14.
	 */
	@ElementList(entry = "transfer_model", order = 13)
	private List<InnerElementInt> transferModels;
	@ElementList(entry = "input_source", order = 12)
	private List<InnerElementInt> inputSources;
	@ElementList(entry = "discount_type", order = 14)
	private List<InnerElementString> discountTypes;

	public List<InnerElementInt> getArtIds() {
		return artIds;
	}

	public void setArtIds(List<InnerElementInt> artIds) {
		this.artIds = artIds;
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

	public Boolean getShowDpi() {
		return showDpi;
	}

	public void setShowDpi(Boolean showDpi) {
		this.showDpi = showDpi;
	}

	public Boolean getShowForms() {
		return showForms;
	}

	public void setShowForms(Boolean showForms) {
		this.showForms = showForms;
	}

}
