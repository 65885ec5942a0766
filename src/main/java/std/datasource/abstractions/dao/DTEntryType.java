/*
 * Immutable enum field for a file system entry type, with a factory that classifies a File.
 */
package std.datasource.abstractions.dao;

import java.io.File;

public final class DTEntryType extends ImmutableDataTransfer<DTEntryType.EntryType> implements
    FieldEnum<DTEntryType.EntryType> {

  public DTEntryType(EntryType value) {
    super(value);
  }

  @Override
  public DTEntryType setValue(EntryType value) {
    return new DTEntryType(value);
  }

  public static DTEntryType fromFile(File file) {
    EntryType entryType = EntryType.fromFile(file);
    return new DTEntryType(entryType);
  }

  public enum EntryType {

    Regular,
    Directory,
    Block,
    CharacterDevice,
    Pipe,
    SymbolicLink,
    Socket;

    /**
     * Only Directory or Regular is ever returned; a path that does not exist yields Regular
     * because isDirectory is false for it.
     */
    public static EntryType fromFile(File file) {
      if (file.isDirectory()) {
        return Directory;
      } else {
        return Regular;
      }
    }

  }
}
