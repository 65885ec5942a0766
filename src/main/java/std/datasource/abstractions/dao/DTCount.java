/*
 * Immutable Long field for a count; setValue returns a new DTCount.
 */
package std.datasource.abstractions.dao;

public class DTCount extends ImmutableDataTransfer<Long> implements FieldLong {

  public DTCount(Long value) {
    super(value);
  }

  @Override
  public DTCount setValue(Long value) {
    return new DTCount(value);
  }

}
