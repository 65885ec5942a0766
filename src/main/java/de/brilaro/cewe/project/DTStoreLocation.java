/*
 * Immutable field wrapping a StoreLocation; setValue returns a new DTStoreLocation with the given
 * location, so callers must keep the returned object to see the change.
 */
package de.brilaro.cewe.project;

import de.brilaro.cewe.xtci.model.StoreLocation;

import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * This Wrapper for the Resource: <StoreLocation></StoreLocation>
 */
public class DTStoreLocation extends ImmutableDataTransfer<StoreLocation> implements Field<StoreLocation> {

	public DTStoreLocation(StoreLocation value) {
		super(value);
	}

	@Override
	public DTStoreLocation setValue(StoreLocation value) {

		return new DTStoreLocation(value);
	}
}
