package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.CDATA;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Markup is a small piece of XML, carried as CDATA text.
 */
@Root(name = "markup") public class Markup implements Hashable, Serializable {

  @CDATA private String markup;

  /**
   * Package-private no-arg constructor, so instances come from deserialization or createCopy.
   */
  Markup() {
  }

  /**
   * Copies the string reference only; the argument must not be null.
   */
  static Markup createCopy(Markup m) {
    Markup copy = new Markup();
    copy.markup = m.markup;
    return copy;
  }

  /**
   * @return an XML structure, null is allowed. The markup is not verified to be valid or useful.
   */
  public String getMarkup() {
    return markup;
  }

  /**
   * Sets the Markup serialized.
   *
   * @param markup null as well as invalid structures are allowed.
   */
  public void setMarkup(String markup) {
    this.markup = markup;
  }

  @Override
  public void hash(HashCalculator with) {
    with.update(markup);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Markup markup1 = (Markup) o;

    // Two instances with null markup are equal, consistent with hashCode returning 0 for null.
    return markup != null ? markup.equals(markup1.markup) : markup1.markup == null;

  }

  @Override
  public int hashCode() {
    return markup != null ? markup.hashCode() : 0;
  }
}
