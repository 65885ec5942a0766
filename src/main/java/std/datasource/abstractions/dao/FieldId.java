package std.datasource.abstractions.dao;

/**
 * Marker narrowing Field to Id values; it adds no methods.
 */
public interface FieldId extends Field<Id> {

}
