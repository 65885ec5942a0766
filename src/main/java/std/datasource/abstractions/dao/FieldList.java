package std.datasource.abstractions.dao;

import java.util.List;

/**
 * Marker narrowing Field to list values; it adds no methods.
 */
public interface FieldList<V> extends Field<List<V>> {

}
