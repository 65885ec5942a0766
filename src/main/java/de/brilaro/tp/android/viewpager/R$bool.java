/*
 * Holds resource IDs of two boolean defaults used by the circle page indicator.
 */
package de.brilaro.tp.android.viewpager;

public final class R$bool {
  public static final int default_circle_indicator_centered = 2131034118;
  public static final int default_circle_indicator_snap = 2131034119;
}
