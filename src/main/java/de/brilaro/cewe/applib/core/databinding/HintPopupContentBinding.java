/*
 * Binds the hint_popup_content layout: an info text, a title icon and a title text under a
 * LinearLayout root. Inflation always produces a detached root, attaches it only on request, and
 * hands it to bind. bind fails fast with the resource name of the first required id it cannot
 * find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class HintPopupContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final TextView titleText;

  private HintPopupContentBinding(@NonNull LinearLayout rootView, @NonNull TextView infoText,
      @NonNull ImageView titleIcon, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.infoText = infoText;
    this.titleIcon = titleIcon;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HintPopupContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HintPopupContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the popup's own LinearLayout, which bind needs for
    // its cast. A true attachToParent with a null parent reaches addView on null.
    View root = inflater.inflate(R.layout.hint_popup_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HintPopupContentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run infoText, then titleIcon, then titleText. When several are missing, only the
    // first in this order is reported, so fixing one can expose the next.
    missingId: {
      id = R.id.infoText;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.titleIcon;
      ImageView titleIcon = rootView.findViewById(id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, otherwise this cast throws before any binding
      // exists.
      return new HintPopupContentBinding((LinearLayout) rootView, infoText, titleIcon, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
