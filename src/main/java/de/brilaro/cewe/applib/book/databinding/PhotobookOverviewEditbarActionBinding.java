/*
 * Holds the icon and label views of the photobook_overview_editbar_action layout under a
 * ConstraintLayout root. Both inflate overloads end in bind, which requires both children and
 * names the first absent one in its exception. The no-parent overload inflates detached and never
 * attaches.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.book.R;

public final class PhotobookOverviewEditbarActionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * Typed as a plain TextView, so a layout using any TextView subclass under this id still binds.
   */
  @NonNull
  public final TextView text;

  private PhotobookOverviewEditbarActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView icon, @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewEditbarActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewEditbarActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only affects the root's layout params; the returned view is always the inflated
    // root.
    View root = inflater.inflate(R.layout.photobook_overview_editbar_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewEditbarActionBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; id keeps the one that is missing.
    int id;
    missingId: {
      // The icon is checked first, so when both children are missing the message names icon.
      id = R.id.icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException, and only once both
      // children have been found.
      return new PhotobookOverviewEditbarActionBinding((ConstraintLayout) rootView, icon, text);
    }
    // getResourceName turns the numeric id into its full package:type/entry resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
