/*
 * Immutable String field for a SHA1 hash; setValue returns a new DTHashSHA1.
 */
package std.datasource.abstractions.dao;

public class DTHashSHA1 extends ImmutableDataTransfer<String> implements FieldString {

  public DTHashSHA1(String value) {
    super(value);
  }

  @Override
  public DTHashSHA1 setValue(String value) {
    return new DTHashSHA1(value);
  }

}
