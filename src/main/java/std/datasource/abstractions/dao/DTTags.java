/*
 * Immutable field holding a list of String tags; setValue wraps the given list in a new DTTags.
 */
package std.datasource.abstractions.dao;

import java.util.List;

public final class DTTags extends ImmutableDataTransfer<List<String>> implements FieldList<String> {

  public DTTags(List<String> value) {
    super(value);
  }

  @Override
  public ImmutableDataTransfer<List<String>> setValue(List<String> tags) {
    return new DTTags(tags);
  }

}
