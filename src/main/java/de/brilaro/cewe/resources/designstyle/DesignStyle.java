/*
 * Maps the DesignStyle XML root and defines the LEFT, CENTER and RIGHT page alignments.
 */
package de.brilaro.cewe.resources.designstyle;

import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "DesignStyle")
public class DesignStyle implements Serializable {

  public enum Alignment {
    LEFT, CENTER, RIGHT;
  }

}
