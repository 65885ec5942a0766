/*
 * Background areas reference a background Id with alignment, rotation, multicolor hue and fading;
 * of the nine area type interfaces, only this one lacks AreaRefinement.
 */
package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

public interface AreaProductionBackground extends AreaBase
{
  BackgroundAlignment getAlignment();

  Id getBackground();

  BackgroundFading getMulticolorFading();

  BackgroundHue getMulticolorHue();

  BackgroundRotation getRotation();

  void setAlignment(BackgroundAlignment alignment);

  void setBackground(Id background);

  void setMulticolorFading(BackgroundFading multicolorFading);

  void setMulticolorHue(BackgroundHue multicolorHue);

  /**
   * Overloads AreaBase.setRotation(int) with a BackgroundRotation parameter.
   */
  void setRotation(BackgroundRotation rotation);
}
