/*
 * Wraps one of three project statuses in an immutable enum field for data-source entries.
 */
package de.brilaro.projectmanager.meta;

import std.datasource.abstractions.dao.FieldEnum;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * Immutable project-status field; setValue returns a new instance.
 */
public final class DTProjectStatus extends ImmutableDataTransfer<DTProjectStatus.ProjectStatus> implements FieldEnum<DTProjectStatus.ProjectStatus> {

  public DTProjectStatus(ProjectStatus value) {
    super(value);
  }

  /**
   * Callers must use the returned field, since this instance keeps its old status.
   */
  @Override
  public DTProjectStatus setValue(ProjectStatus value) {
    return new DTProjectStatus(value);
  }

  public enum ProjectStatus {
    Normal,
    Hidden,
    Recycled
  }
}
