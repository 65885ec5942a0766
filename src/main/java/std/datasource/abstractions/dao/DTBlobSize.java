/*
 * Immutable Long field for a blob size; setValue returns a new DTBlobSize.
 */
package std.datasource.abstractions.dao;

public final class DTBlobSize extends ImmutableDataTransfer<Long> implements FieldLong {

  public DTBlobSize(Long value) {
    super(value);
  }

  @Override
  public DTBlobSize setValue(Long value) {
    return new DTBlobSize(value);
  }

}
