/*
 * Immutable field holding a list of Path; setValue wraps the given list in a new DTPaths.
 */
package std.datasource.abstractions.dao;

import java.util.List;

public final class DTPaths extends ImmutableDataTransfer<List<Path>> implements FieldList<Path> {

  public DTPaths(List<Path> value) {
    super(value);
  }

  @Override
  public ImmutableDataTransfer<List<Path>> setValue(List<Path> value) {
    return new DTPaths(value);
  }

}
