package std.datasource.abstractions.ds;

/**
 * If the underlying data resource is secured and generally permitted to mirror the filesystem. If not,
 * no filesystem is created locally.
 */
public interface DSPathMirroredLocalFileSystem {





}
