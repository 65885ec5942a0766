/*
 * Immutable Long field for a last modification time; setValue returns a new DTLastMod.
 */
package std.datasource.abstractions.dao;

public final class DTLastMod extends ImmutableDataTransfer<Long> implements FieldLong {

  public DTLastMod(Long value) {
    super(value);
  }

  @Override
  public DTLastMod setValue(Long value) {
    return new DTLastMod(value);
  }

}
