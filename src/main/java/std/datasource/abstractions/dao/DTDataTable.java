/*
 * Immutable String field for a data table; setValue returns a new DTDataTable.
 */
package std.datasource.abstractions.dao;

public class DTDataTable extends ImmutableDataTransfer<String> implements FieldString {

  public DTDataTable(String value) {
    super(value);
  }

  @Override
  public DTDataTable setValue(String value) {
    return new DTDataTable(value);
  }

}
