/*
 * Holds resource IDs of the circle indicator's default radius and stroke width.
 */
package de.brilaro.tp.android.viewpager;

public final class R$dimen {
  public static final int default_circle_indicator_rad = 2131165293;
  public static final int default_circle_indicator_stroke_width = 2131165294;
}
