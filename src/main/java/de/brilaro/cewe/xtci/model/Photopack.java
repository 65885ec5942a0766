/*
 * Carries one photopack's art_id, residual_amount, initial_amount and valid_until values, read
 * from XML attributes. It has getters only, so its values come from deserialization or from
 * copying another instance. The copy constructor and clone produce a field-by-field copy. equals
 * and hashCode compare all four fields and treat null as a value of its own.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "photopack")
public class Photopack {

	@Attribute(name = "art_id")
	private Integer artId;
	@Attribute(name = "residual_amount")
	private Integer residualAmount;
	@Attribute(name = "initial_amount")
	private Integer initialAmount;
	/**
	 * Kept as the raw attribute text; no date parsing happens here.
	 */
	@Attribute(name = "valid_until")
	private String validUntil;

	public Photopack() {
	}

	/**
	 * The fields are Integer and String references, so the copy shares those immutable objects
	 * with the source; other must not be null.
	 */
	public Photopack(Photopack other) {
		this.artId = other.artId;
		this.residualAmount = other.residualAmount;
		this.initialAmount = other.initialAmount;
		this.validUntil = other.validUntil;
	}

	@Override
	public Photopack clone() {
		// Builds the copy through the copy constructor rather than through Object.clone.
		return new Photopack(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field folds in as result = 31 * result + hash, with null counting as 0, so four
		// null fields give 31^4 = 923521.
		result = prime * result + ((artId == null) ? 0 : artId.hashCode());
		result = prime * result + ((residualAmount == null) ? 0 : residualAmount
				.hashCode());
		result = prime * result
				+ ((initialAmount == null) ? 0 : initialAmount.hashCode());
		result = prime * result
				+ ((validUntil == null) ? 0 : validUntil.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Photopack other = (Photopack) obj;
		if (artId == null) {
			if (other.artId != null)
				return false;
		} else if (!artId.equals(other.artId))
			return false;
		if (residualAmount == null) {
			if (other.residualAmount != null)
				return false;
		} else if (!residualAmount.equals(other.residualAmount))
			return false;
		if (initialAmount == null) {
			if (other.initialAmount != null)
				return false;
		} else if (!initialAmount.equals(other.initialAmount))
			return false;
		if (validUntil == null) {
			if (other.validUntil != null)
				return false;
		} else if (!validUntil.equals(other.validUntil))
			return false;
		return true;
	}

	public Integer getArtId() {
		return artId;
	}

	public Integer getResidualAmount() {
		return residualAmount;
	}

	public Integer getInitialAmount() {
		return initialAmount;
	}

	public String getValidUntil() {
		return validUntil;
	}
}
