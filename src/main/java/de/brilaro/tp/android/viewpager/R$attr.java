/*
 * Holds the resource ID of a single style attribute used by a page indicator view.
 */
package de.brilaro.tp.android.viewpager;

public final class R$attr {
  public static final int vpiCirclePageIndicatorStyle = 2130969880;
}
