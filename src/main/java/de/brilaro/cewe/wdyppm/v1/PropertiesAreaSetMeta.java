/*
 * Declares a string area-set meta value with a getter, a setter and a PropertyWrite accessor whose
 * default comes from @DefineString.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyWrite;

public interface PropertiesAreaSetMeta {

  String getAreaSetMeta();

  @DefineString("")
  PropertyWrite<String> areaSetMeta();

  void setAreaSetMeta(String areaSetMeta);
}
