/*
 * Immutable String field for an MD5 hash; setValue returns a new DTHashMD5.
 */
package std.datasource.abstractions.dao;

public class DTHashMD5 extends ImmutableDataTransfer<String> implements FieldString {

  public DTHashMD5(String value) {
    super(value);
  }

  @Override
  public DTHashMD5 setValue(String value) {
    return new DTHashMD5(value);
  }

}
