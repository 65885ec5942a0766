/*
 * Immutable Snapshot holder; setValue returns a new DTSnapshot.
 */
package std.datasource.abstractions.dao;

public class DTSnapshot extends ImmutableDataTransfer<Snapshot> {

  public DTSnapshot(Snapshot value) {
    super(value);
  }

  @Override
  public DTSnapshot setValue(Snapshot value) {
    return new DTSnapshot(value);
  }

}
