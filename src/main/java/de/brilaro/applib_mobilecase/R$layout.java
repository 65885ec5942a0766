/*
 * Integer resource identifiers for this library's layouts, covering device selection screens, the
 * case overview and a frame with a bottom bar.
 */
package de.brilaro.applib_mobilecase;

public final class R$layout {
  public R$layout() {
  }

  public static final int device_selection_activity = 2131624038;

  public static final int device_selection_layout = 2131624039;

  public static final int device_selection_suggestion = 2131624040;

  public static final int device_selection_suggestions = 2131624041;

  public static final int mobile_case_overview_layout = 2131624151;

  public static final int uis_frame_with_bottombar = 2131624384;
}
