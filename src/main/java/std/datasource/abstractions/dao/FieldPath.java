package std.datasource.abstractions.dao;

/**
 * Marker narrowing Field to Path values; it adds no methods.
 */
public interface FieldPath extends Field<Path> {

}
