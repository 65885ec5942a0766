/*
 * Binds a filter view with a RadioGroup root and two radio buttons, one for all backgrounds and
 * one for style backgrounds. The views are resolved once in bind and kept in final public fields,
 * so later reads need no lookup. Both inflate paths end in bind.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

public final class BackgroundFilterViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioButton backgroundFilterShowAllBackgrounds;

  @NonNull
  public final RadioButton backgroundFilterShowStyleBackgrounds;

  @NonNull
  public static BackgroundFilterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundFilterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.background_filter_view, parent, false);
    // Attaching happens only here, after inflation without attaching, so a true flag with a null
    // parent fails on this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundFilterViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below and skip
    // construction. No binding is ever returned with a null field.
    missingId: {
      id = R.id.background_filter_show_all_backgrounds;
      RadioButton backgroundFilterShowAllBackgrounds = (RadioButton) rootView.findViewById(id);
      if (backgroundFilterShowAllBackgrounds == null) {
        break missingId;
      }

      id = R.id.background_filter_show_style_backgrounds;
      RadioButton backgroundFilterShowStyleBackgrounds = (RadioButton) rootView.findViewById(id);
      if (backgroundFilterShowStyleBackgrounds == null) {
        break missingId;
      }

      // Casting the root to RadioGroup ties this binding to a layout whose top element is a
      // RadioGroup. Any other root type throws ClassCastException here.
      return new BackgroundFilterViewBinding((RadioGroup) rootView, backgroundFilterShowAllBackgrounds, backgroundFilterShowStyleBackgrounds);
    }
    // Reached only by a break. id holds the last id tried, so if only the style button is missing,
    // R.id.background_filter_show_style_backgrounds is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private BackgroundFilterViewBinding(@NonNull RadioGroup rootView,
      @NonNull RadioButton backgroundFilterShowAllBackgrounds,
      @NonNull RadioButton backgroundFilterShowStyleBackgrounds) {
    this.rootView = rootView;
    this.backgroundFilterShowAllBackgrounds = backgroundFilterShowAllBackgrounds;
    this.backgroundFilterShowStyleBackgrounds = backgroundFilterShowStyleBackgrounds;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public RadioGroup getRootView() {
    return rootView;
  }
}
