/*
 * Immutable field holding a list of Id; setValue wraps the given list in a new DTRepresentatives.
 */
package std.datasource.abstractions.dao;

import java.util.List;

public final class DTRepresentatives extends ImmutableDataTransfer<List<Id>> implements FieldList<Id> {

  public DTRepresentatives(List<Id> value) {
    super(value);
  }

  @Override
  public ImmutableDataTransfer<List<Id>> setValue(List<Id> idList) {
    return new DTRepresentatives(idList);
  }

}
