/*
 * Declares lookups of default editor background ids and multi-color backgrounds, one also by
 * definition string.
 */
package de.brilaro.cewe.resources;

import java.util.List;

import std.datasource.abstractions.dao.Id;

public interface BackgroundProvider {
  List<Id> getDefaultEditorBackgrounds();
  List<CWColor> getMultiColorBackgrounds();

  CWColor getMultiColorBackground(String definition);
}
