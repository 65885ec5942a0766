/*
 * Immutable String field for a revision; setValue returns a new DTRevision.
 */
package std.datasource.abstractions.dao;

public class DTRevision extends ImmutableDataTransfer<String> implements FieldString {

  public DTRevision(String value) {
    super(value);
  }

  @Override
  public DTRevision setValue(String value) {
    return new DTRevision(value);
  }

}
