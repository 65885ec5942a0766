package std.datasource;

/**
 * A DSHandle is an execution context abstraction, for which dedicated
 * abstractions are provided, e.g. a [DataSource], [DataSourceTransaction]
 * or a [DataSourcePool].
 */
public interface DSHandle {
}
