/*
 * Holds the integer resource identifier for this library's default device selection style.
 */
package de.brilaro.applib_mobilecase;

public final class R$style {
  public R$style() {
  }

  public static final int DefaultDeviceSelectionStyle = 2132082935;
}
