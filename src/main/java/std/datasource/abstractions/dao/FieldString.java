package std.datasource.abstractions.dao;

/**
 * Marker narrowing Field to String values; it adds no methods.
 */
public interface FieldString extends Field<String> {

}
