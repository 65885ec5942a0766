/*
 * Adds video settings to the inherited area-set meta value: preview and video Ids, target bitrate,
 * maximum quadratic size and a transcode switch, each with a getter, a setter and a PropertyWrite
 * accessor.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.property.DefineBoolean;
import de.brilaro.property.DefineInteger;
import de.brilaro.property.PropertyWrite;

import std.datasource.abstractions.dao.Id;

public interface PropertiesVideo extends PropertiesAreaSetMeta {

  Id getPreviewURI();

  Id getVideoURI();

  int getTargetBitrate();

  int getMaxQuadraticSize();

  boolean getTranscode();

  void setPreviewURI(Id previewURI);

  void setVideoURI(Id videoURI);

  void setTargetBitrate(int targetBitrate);

  @DefineInteger(min = 96, max = 16384)
  PropertyWrite<Integer> maxQuadraticSize();

  void setMaxQuadraticSize(int maxQuadraticSize);

  @DefineBoolean
  PropertyWrite<Boolean> transcode();

  void setTranscode(boolean transcode);

  PropertyWrite<Id> videoURI();

  PropertyWrite<Id> previewURI();

  @DefineInteger(min = 0)
  PropertyWrite<Integer> targetBitrate();
}
