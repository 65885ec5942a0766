/*
 * Immutable Path field for a path; setValue returns a new DTPath.
 */
package std.datasource.abstractions.dao;

public final class DTPath extends ImmutableDataTransfer<Path> implements FieldPath {

  public DTPath(Path value) {
    super(value);
  }

  @Override
  public DTPath setValue(Path value) {
    return new DTPath(value);
  }

}
