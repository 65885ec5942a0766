/*
 * Names the refinement kinds, each with the lower-case string used to store it. fromString maps a
 * stored string back by comparing with Objects.equals, and falls back to NONE for an unknown
 * string or null.
 */
package de.brilaro.cewe.wdyppm.v1;

import java.util.Objects;

public enum RefinementType {

  NONE(""),
  GOLD_FOIL("gold_foil"),
  SILVER_FOIL("silver_foil"),
  ROSE_FOIL("rose_foil"),
  DIGITAL_EMBOSSING("digital_embossing");

  private final String mValue;

  private RefinementType(String value) {
    mValue = value;
  }

  public static RefinementType fromString(String value) {
    for (RefinementType refinementType : values()) {
      if (Objects.equals(refinementType.mValue, value)) {
        return refinementType;
      }
    }
    return NONE;
  }

  public String getValue() {
    return mValue;
  }

  @Override
  public String toString() {
    // Gives, for example, GOLD_FOIL (gold_foil), so use getValue, not toString, to get the stored
    // form.
    return name() + " (" + mValue + ")";
  }
}
