/*
 * Immutable Long field for a creation time; setValue returns a new DTCreatedAt.
 */
package std.datasource.abstractions.dao;

public class DTCreatedAt extends ImmutableDataTransfer<Long> implements FieldLong {

  public DTCreatedAt(Long value) {
    super(value);
  }

  @Override
  public DTCreatedAt setValue(Long value) {
    return new DTCreatedAt(value);
  }

}
