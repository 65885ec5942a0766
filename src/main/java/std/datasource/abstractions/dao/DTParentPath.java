/*
 * Immutable Path field for a parent path; setValue returns a new DTParentPath.
 */
package std.datasource.abstractions.dao;

public final class DTParentPath extends ImmutableDataTransfer<Path> implements FieldPath {

  public DTParentPath(Path value) {
    super(value);
  }

  @Override
  public DTParentPath setValue(Path value) {
    return new DTParentPath(value);
  }

}
