/*
 * Immutable Long field for a version; setValue returns a new DTVersion.
 */
package std.datasource.abstractions.dao;

public final class DTVersion extends ImmutableDataTransfer<Long> implements FieldLong {

  public DTVersion(Long value) {
    super(value);
  }

  @Override
  public DTVersion setValue(Long value) {
    return new DTVersion(value);
  }

}
