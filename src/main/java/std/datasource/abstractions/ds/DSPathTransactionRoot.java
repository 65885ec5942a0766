package std.datasource.abstractions.ds;

/**
 * The data source can distinguish between different data sources based on their root address, like a GUID. This, however,
 * does not make them transactional. They may define for example points of availability, connectivity, data incompatibilities.
 * This is defined by this interface, which can only be implemented by a {@link std.datasource.abstractions.ds.DSPathId} backed data source.
 */
public interface DSPathTransactionRoot {
}
