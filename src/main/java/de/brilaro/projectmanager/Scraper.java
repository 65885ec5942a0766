/*
 * Declares a project processor that yields an optional field value and exposes its path, JSON
 * serializer and a version string.
 */
package de.brilaro.projectmanager;

import std.Optional;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Path;

public interface Scraper<T extends Field<?>> extends ProjectProcessor<Optional<T>> {
    Path getPath();

    DTOFactory.DTOJSONSerializer<T> getSerializer();

    String getVersion();
}
