/*
 * Holds resource IDs of the default fill, page and stroke colors used by the circle page
 * indicator.
 */
package de.brilaro.tp.android.viewpager;

public final class R$color {
  public static final int default_circle_indicator_fill_color = 2131099746;
  public static final int default_circle_indicator_page_color = 2131099747;
  public static final int default_circle_indicator_stroke_color = 2131099748;
}
