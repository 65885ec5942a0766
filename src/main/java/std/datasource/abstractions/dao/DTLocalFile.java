/*
 * Immutable File field for a local file; setValue returns a new DTLocalFile.
 */
package std.datasource.abstractions.dao;

import java.io.File;

public final class DTLocalFile extends ImmutableDataTransfer<File> implements FieldFile {

  public DTLocalFile(File value) {
    super(value);
  }

  @Override
  public DTLocalFile setValue(File value) {
    return new DTLocalFile(value);
  }

}
