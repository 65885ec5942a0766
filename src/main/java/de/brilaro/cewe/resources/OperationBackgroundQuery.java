package de.brilaro.cewe.resources;

import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * Splits background lookups into single-colour and other backgrounds, returning their ids.
 */
public interface OperationBackgroundQuery
{
	List<Id> queryBackgroundsSingleColor();

	List<Id> queryBackgroundsNotSingleColor();
}
