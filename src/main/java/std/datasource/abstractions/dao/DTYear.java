/*
 * Immutable Long field for a year; setValue returns a new DTYear.
 */
package std.datasource.abstractions.dao;

public class DTYear extends ImmutableDataTransfer<Long> implements FieldLong {

  public DTYear(Long value) {
    super(value);
  }

  @Override
  public DTYear setValue(Long value) {
    return new DTYear(value);
  }

}
