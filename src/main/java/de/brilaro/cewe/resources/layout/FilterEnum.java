/*
 * Pairs each filter category with the XML tag or attribute name used for it and a numeric id; the
 * ids run 0 to 13 in declaration order, matching each constant's ordinal.
 */
package de.brilaro.cewe.resources.layout;

/**
 * This Enumeration is defined for Filter-objects. The enumeration description
 * the names of xml-tags or attributes in the filter-object.
 * 
 */
public enum FilterEnum {
  Theme("theme", 0),
  Type("type", 1),
  Orientation("orientation", 2),
  PageType("pagetype", 3),
  Subcategory("subcategory", 4),
  Product("product", 5),
  IntendedAlignment("intendetAlignment", 6),
  ImageAreas("imageareas", 7),
  ArticleCategory("articleCategory", 8),
  Style("style", 9),
  Ratio("ratio", 10),
  HasClipartAreas("hasClipartAreas", 11),
  TextAreas("textareas", 12),
  IsUsableByAssistant("isUsableByAssistant", 13);

  private String name;
  private int id;

  private FilterEnum(String name, int id) {
    this.name = name;
    this.id = id;
  }

  public String getName() {
    return name;
  }

  /**
   * Changes the name on the shared constant for every user of the enum.
   */
  public void setName(String name) {
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }
  
  /**
   * Returns 14, the number of constants.
   */
  public static int enumCount() {
    return values().length;
  }

}
