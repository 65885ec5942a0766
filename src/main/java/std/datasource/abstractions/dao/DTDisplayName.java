/*
 * Immutable String field for a display name; setValue returns a new DTDisplayName.
 */
package std.datasource.abstractions.dao;

public final class DTDisplayName extends ImmutableDataTransfer<String> implements
    FieldString {

  public DTDisplayName(String value) {
    super(value);
  }

  @Override
  public DTDisplayName setValue(String value) {
    return new DTDisplayName(value);
  }

}
