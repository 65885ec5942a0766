/*
 * Wraps a project's health in an immutable enum field that the index entries carry.
 */
package de.brilaro.projectmanager.meta;

import std.datasource.abstractions.dao.FieldEnum;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * Immutable project-health field; setValue returns a new instance.
 */
public final class DTProjectHealthStatus extends ImmutableDataTransfer<DTProjectHealthStatus.ProjectHealthStatus> implements FieldEnum<DTProjectHealthStatus.ProjectHealthStatus> {

  public DTProjectHealthStatus(ProjectHealthStatus value) {
    super(value);
  }

  @Override
  public DTProjectHealthStatus setValue(ProjectHealthStatus value) {
    return new DTProjectHealthStatus(value);
  }

  /**
   * ImplIndexDatasource compares ordinals to keep the worst read, so this order must run from best
   * to worst.
   */
  public enum ProjectHealthStatus {
    OK,
    LOCKED,
    DAMAGED
  }
}
