/*
 * Immutable String field for a category; setValue returns a new DTCategory.
 */
package std.datasource.abstractions.dao;

public class DTCategory extends ImmutableDataTransfer<String> implements FieldString {

  public DTCategory(String value) {
    super(value);
  }

  @Override
  public DTCategory setValue(String value) {
    return new DTCategory(value);
  }

}
