/*
 * Immutable Id field for a parent id; setValue returns a new DTParentId.
 */
package std.datasource.abstractions.dao;

public class DTParentId extends ImmutableDataTransfer<Id> implements FieldId {

  public DTParentId(Id value) {
    super(value);
  }

  @Override
  public DTParentId setValue(Id value) {
    return new DTParentId(value);
  }

}
