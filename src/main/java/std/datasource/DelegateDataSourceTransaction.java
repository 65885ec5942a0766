package std.datasource;

/**
 * Something that exposes the DataSourceTransaction it delegates to through one getter.
 */
public interface DelegateDataSourceTransaction {

  DataSourceTransaction getDataSourceTransaction();

}
