package std.datasource.abstractions.dao;

/**
 * Marker narrowing Field to Long values; it adds no methods.
 */
public interface FieldLong extends Field<Long> {

}
