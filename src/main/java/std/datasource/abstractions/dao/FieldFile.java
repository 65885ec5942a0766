package std.datasource.abstractions.dao;

import java.io.File;

/**
 * Marker narrowing Field to File values; it adds no methods.
 */
public interface FieldFile extends Field<File> {

}
