package std.datasource;

/**
 * Something that exposes the DataSourcePool it delegates to through one getter.
 */
public interface DelegateDataSourcePool {

  DataSourcePool getDataSourcePool();

}
