package std.datasource.abstractions.dao;

/**
 * Marker narrowing Field to enum values; it adds no methods.
 */
public interface FieldEnum<E extends Enum<E>> extends Field<E> {

}
