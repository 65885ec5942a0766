package com.j256.ormlite.stmt;

/**
 * Interface that the user needs to implement if they want to use the raw query methods of a dao and map each result row
 * into a general row object.
 * 
 * @param <T>
 *            The type of the class that will be returned for each row of results.
 */
public interface GenericRowMapper<T> {
}
