/*
 * Adds a refinement type, whose PropertyWrite defaults to NONE through @DefineEnum, and an integer
 * refinement addon to the area-set meta value it inherits.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.PropertyWrite;

public interface PropertiesRefinement extends PropertiesAreaSetMeta {

  int getRefinementAddon();

  RefinementType getRefinementType();

  void setRefinementAddon(int refinementAddon);

  @DefineEnum("NONE")
  PropertyWrite<RefinementType> refinementType();

  void setRefinementType(RefinementType refinementType);

  PropertyWrite<Integer> refinementAddon();
}
