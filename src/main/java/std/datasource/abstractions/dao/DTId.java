/*
 * Immutable Id field; setValue returns a new DTId.
 */
package std.datasource.abstractions.dao;

public class DTId extends ImmutableDataTransfer<Id> implements FieldId {

  public DTId(Id value) {
    super(value);
  }

  @Override
  public DTId setValue(Id value) {
    return new DTId(value);
  }

}
