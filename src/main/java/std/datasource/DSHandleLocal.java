package std.datasource;

/**
 * A [DSHandleLocal] is either a [DataSource] or [DataSourceTransaction].
 */
public interface DSHandleLocal extends DSHandle {
}
