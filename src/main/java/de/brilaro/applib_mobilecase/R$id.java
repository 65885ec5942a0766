/*
 * Integer resource identifiers for views in this library's layouts, such as the device selection
 * input and suggestions, preview frame and render view, bottom bar, content frame and toolbar.
 */
package de.brilaro.applib_mobilecase;

public final class R$id {
  public R$id() {
  }

  public static final int device_selection_apply = 2131427710;

  public static final int device_selection_edittext = 2131427711;

  public static final int device_selection_suggestion_text = 2131427712;

  public static final int device_selection_suggestions = 2131427713;

  public static final int frame_bottom_bar = 2131427855;

  public static final int frame_content = 2131427856;

  public static final int mco_navigation_bar = 2131428025;

  public static final int mco_preview_edit_button = 2131428026;

  public static final int mco_preview_frame = 2131428027;

  public static final int mco_preview_render_view = 2131428028;

  public static final int mco_tap_edit_text = 2131428029;

  public static final int selection_view = 2131428441;

  public static final int toolbar = 2131428640;
}
