package std.datasource.abstractions.ds;

/**
 * Defines the ability to translate a path into an id. This is mandatory for most filesystems, and not safe
 * to implement. If the path refers to a non-existing resource, the datasource should name a resource which
 * would be valid after creation. However, there are special use cases, e.g. upload forms, where a mirrored
 * resource should only be provided, if it exists. It might be that the data source returns a success,
 * but the actual io operation throws an error.
 */
public interface DSPathId {
}
