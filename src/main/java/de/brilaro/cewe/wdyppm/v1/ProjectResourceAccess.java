package de.brilaro.cewe.wdyppm.v1;

import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * Gives clients access to all resources of a project.
 */
public interface ProjectResourceAccess {

  /**
   * @return all resources of the project.
   */
  List<ResourceHolder> getResources();

  /**
   * A resource whose Id can be read and replaced.
   */
  interface ResourceHolder {

    Id getId();

    void setId(Id id);
  }
}
