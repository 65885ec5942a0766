/*
 * Holds one plane of a page: its type and group stored as plain strings, and its rectangle as a
 * Rect, all serialized through the reflection annotations. Typed values are parsed on each read by
 * PlaneType.fromString and GroupId.fromString, and written back through their toString. equals,
 * hashCode and hash all cover the same three fields.
 */
package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.RectF;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * A printable plane, identified by its {@link PlaneType} and {@link GroupId}, with its own dimension (inset).
 */
@Root(name = "plane") public class Plane implements Hashable, Serializable {

  @Attribute private String id; // the PlaneType
  @Element private Rect inset;
  @Attribute private String groupId; // the GroupId

  Plane() {
  }

  /**
   * The strings are shared as they are, while inset goes through Rect.createCopy into a new Rect;
   * a null inset there throws NullPointerException, because the Rect copy constructor synchronizes
   * on its argument.
   */
  static Plane createCopy(Plane p) {
    Plane copy = new Plane();
    copy.id = p.id;
    copy.inset = Rect.createCopy(p.inset);
    copy.groupId = p.groupId;
    return copy;
  }

  /**
   * Leaves id and groupId null, so getId returns null until setId is called: fromString looks null
   * up in a HashMap, which finds no entry.
   */
  public Plane(RectF planeRect) {
    inset = new Rect(planeRect.left, planeRect.top, planeRect.right, planeRect.bottom);
  }

  public PlaneType getId() {
    return PlaneType.fromString(id);
  }

  public GroupId getGroupId() {
    return GroupId.fromString(groupId);
  }

  /**
   * Takes a non-null type; unlike setGroupId, a null here throws NullPointerException from
   * toString.
   */
  void setId(PlaneType id) {
    this.id = id.toString();
  }

  void setGroupId(GroupId id) {
    if (id == null) {
      groupId = null;
    } else {
      this.groupId = id.toString();
    }
  }

  public Rect getInset() {
    return inset;
  }

  public void setInset(Rect inset) {
    this.inset = inset;
  }

  public float getWidth() {
    return inset.getWidth();
  }

  public float getHeight() {
    return inset.getHeight();
  }

  @Override
  public void hash(HashCalculator with) {
    with.update(id);
    with.update(groupId);
    with.update(inset);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Plane plane = (Plane) o;

    if (id != null ? !id.equals(plane.id) : plane.id != null) {
      return false;
    }
    if (groupId != null ? !groupId.equals(plane.groupId) : plane.groupId != null) {
      return false;
    }
    return inset != null ? inset.equals(plane.inset) : plane.inset == null;

  }

  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
    result = 31 * result + (inset != null ? inset.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Plane(" + groupId + "," + id + ")";
  }
}
