/*
 * Holds one serializable properties entry: an id and a type hint written as attributes, the latter
 * under the name th, and a data string written as the element's text. createCopy builds a new
 * instance through the setters, and equals, hashCode and hash all cover the same three fields in
 * the same order.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

@Root(name = "properties") class Properties implements Hashable {

  @Attribute
  private String id;
  @Attribute(name = "th")
  private String typeHint;

  @Text private String data;

  public String getId() {
    return id;
  }

  public String getTypeHint() {
    return typeHint;
  }

  public String getData() {
    return data;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setTypeHint(String typeHint) {
    this.typeHint = typeHint;
  }

  public void setData(String data) {
    this.data = data;
  }

  /**
   * Field values are shared rather than duplicated, which is enough because all three are
   * immutable strings; a null argument throws NullPointerException.
   */
  public static Properties createCopy(Properties s) {
    Properties copy = new Properties();
    copy.setData(s.getData());
    copy.setTypeHint(s.getTypeHint());
    copy.setId(s.getId());
    return copy;
  }

  @Override
  public void hash(HashCalculator with) {
    with.update(id);
    with.update(typeHint);
    with.update(data);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Properties that = (Properties) o;

    if (id != null ? !id.equals(that.id) : that.id != null) {
      return false;
    }
    if (typeHint != null ? !typeHint.equals(that.typeHint) : that.typeHint != null) {
      return false;
    }
    return data != null ? data.equals(that.data) : that.data == null;

  }

  /**
   * Combines id, typeHint and data with the usual multiplier 31, counting a null field as 0, so it
   * stays consistent with equals.
   */
  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (typeHint != null ? typeHint.hashCode() : 0);
    result = 31 * result + (data != null ? data.hashCode() : 0);
    return result;
  }
}
