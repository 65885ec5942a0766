package std.datasource.abstractions.dao;

/**
 * Read access to one typed value, the base of the Field interfaces here.
 */
public interface Field<T> {

  T getValue();

}
