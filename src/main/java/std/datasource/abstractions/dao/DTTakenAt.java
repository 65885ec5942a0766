/*
 * Immutable Long field for a taken-at time; setValue returns a new DTTakenAt.
 */
package std.datasource.abstractions.dao;

public final class DTTakenAt extends ImmutableDataTransfer<Long> implements FieldLong {

  public DTTakenAt(Long value) {
    super(value);
  }

  @Override
  public DTTakenAt setValue(Long value) {
    return new DTTakenAt(value);
  }

}
