package std.datasource;

/**
 * Something that exposes the DataSource it delegates to through one getter.
 */
public interface DelegateDataSource {

  DataSource getDataSource();

}
