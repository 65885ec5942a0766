/*
 * Holds the integer resource identifier for this library's default padding dimension.
 */
package de.brilaro.applib_mobilecase;

public final class R$dimen {
  public R$dimen() {
  }

  public static final int defaultPadding = 2131165292;
}
