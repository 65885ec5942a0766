/*
 * Holds one background color as a packed int parsed from a string by setValue, along with its sort
 * order, id and an Id reference, and derives inverted, shifted and dark-or-light variants from it.
 */
package de.brilaro.cewe.resources;

import com.brilaro.wdg.Color;

import std.datasource.abstractions.dao.Id;

public class CWColor {
  private int order;
  private int color;
  private int id;
  private Id vdo;

  public CWColor() {}

  public int getOrder() {
    return order;
  }

  public int getColor() {
    return color;
  }

  /**
   * Each of red, green and blue is mirrored, so red 200 becomes 55, and alpha is forced to 255
   * whatever the stored color had.
   */
  public int getColorInverted() {
    int alpha = 255;
    return Color.argb(alpha, 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
  }

  /**
   * Each channel moves by half its range and wraps around, so 200 becomes 72 and 10 becomes 138;
   * alpha is again fixed at 255.
   */
  public int getColorShifted() {
    int alpha = 255;
    return Color.argb(alpha, (Color.red(color) + 128) % 256, (Color.green(color) + 128) % 256, (Color.blue(color) + 128) % 256);
  }

  public void setValue(String v) {
    color = Color.parseColor(v);
  }

  /**
   * The color counts as dark when the third HSV component, the value, is below 0.5.
   */
  public boolean isColorDark() {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    return hsv[2] < 0.5;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public void setOrder(int o) {
    this.order = o;
  }

  public Id getVdo() {
    return vdo;
  }

  public void setVdo(Id vdo) {
    this.vdo = vdo;
  }
}
