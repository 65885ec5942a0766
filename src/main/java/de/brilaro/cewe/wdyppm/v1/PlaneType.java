/*
 * Lists the kinds of page planes, each tagged with a fixed, unmodifiable list of PlaneCategory
 * values, and lets callers test a type with is or select types with filter. A static map from
 * constant name to constant backs fromString, which is how Plane turns its stored id back into a
 * type.
 */
package de.brilaro.cewe.wdyppm.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type of a plane, i.e. a predefined area of a page, described by its {@link PlaneCategory}s.
 */
public enum PlaneType {

  LeftPageBleed(PlaneCategory.BLEED, PlaneCategory.LEFT),
  RightPageBleed(PlaneCategory.BLEED, PlaneCategory.RIGHT),
  LeftPageCut(PlaneCategory.CUT, PlaneCategory.LEFT),
  RightPageCut(PlaneCategory.CUT, PlaneCategory.RIGHT),
  LeftPageSafe(PlaneCategory.SAFE, PlaneCategory.LEFT),
  RightPageSafe(PlaneCategory.SAFE, PlaneCategory.RIGHT),
  CoverSpineBleed(PlaneCategory.BLEED, PlaneCategory.PARTIAL),
  CoverSpineCut(PlaneCategory.CUT, PlaneCategory.PARTIAL),
  CoverSpineSafe(PlaneCategory.SAFE, PlaneCategory.PARTIAL),
  SinglePageCut(PlaneCategory.CUT, PlaneCategory.FULL),
  SinglePageBleed(PlaneCategory.BLEED, PlaneCategory.FULL),
  SinglePageSafe(PlaneCategory.SAFE, PlaneCategory.FULL),
  Spawn(PlaneCategory.PARTIAL);

  private static final Map<String, PlaneType> stringToEnum = new HashMap<String, PlaneType>();


  private final List<PlaneCategory> categories;

  PlaneType(PlaneCategory... categories) {
    List<PlaneCategory> buf = new ArrayList<PlaneCategory>(categories.length);
    for (PlaneCategory category : categories) {
      buf.add(category);
    }
    this.categories = Collections.unmodifiableList(buf);
  }

  static {
    // The map is filled here and not in the constructor, because enum constants are built before
    // the other static fields are initialized, so stringToEnum would still be null there.
    for (PlaneType type : PlaneType.values()) {
      stringToEnum.put(type.toString(), type);
    }
  }

  /**
   * Matches the exact constant name; an unknown name or null gives null rather than an exception.
   */
  public static PlaneType fromString(String symbol) {
    PlaneType res = stringToEnum.get(symbol);
    return res;
  }

  public boolean is(PlaneCategory category) {
    return categories.contains(category);
  }

  /**
   * Filter planes from the argument {@code planes} which matches all the categories.
   *
   * @return A list of plane types which all have the given categories.
   */
  public static List<PlaneType> filter(Collection<PlaneType> planes, PlaneCategory... categories) {
    if (planes == null) {
      throw new IllegalArgumentException();
    }

    if (categories == null) {
      return new ArrayList<PlaneType>(planes);
    }


    // A type is kept when it has every requested category, counted once per argument. For example,
    // filter(values, BLEED, LEFT) keeps only LeftPageBleed, while CoverSpineBleed has just one of
    // the two; with no categories given, count 0 equals length 0 and every plane passes.
    ArrayList<PlaneType> list = new ArrayList<PlaneType>();
    for (PlaneType p : planes) {
      int count = 0;
      for (PlaneCategory category : categories) {
        if (p.categories.contains(category)) {
          count++;
        }
      }
      if (count == categories.length) {
        list.add(p);
      }

    }

    return list;
  }

}
