package de.brilaro.projectmanager.meta;

import std.datasource.abstractions.dao.FieldString;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * Immutable project-type field, the id of the product type; setValue returns a new instance.
 */
public final class DTProjectType extends ImmutableDataTransfer<String> implements FieldString {

  public DTProjectType(String value) {
    super(value);
  }

  @Override
  public DTProjectType setValue(String value) {
    return new DTProjectType(value);
  }

}
