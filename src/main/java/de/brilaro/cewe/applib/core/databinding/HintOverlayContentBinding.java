/*
 * Binds the hint_overlay_content layout to typed fields: the close text, the icon, the info text,
 * the title text and the title row. Both inflate overloads end in bind. bind looks up each
 * required child by id, stops at the first one that is absent, and throws with that id's resource
 * name. On success it builds the binding with the root cast to ConstraintLayout. Every field is
 * final and set once in the private constructor, so an instance stays tied to the view tree it was
 * built from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class HintOverlayContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hintOverlayClose;

  @NonNull
  public final ImageView hintOverlayIcon;

  @NonNull
  public final TextView hintOverlayInfo;

  @NonNull
  public final TextView hintOverlayTitle;

  @NonNull
  public final LinearLayout hintOverlayTitleLayout;

  private HintOverlayContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hintOverlayClose, @NonNull ImageView hintOverlayIcon,
      @NonNull TextView hintOverlayInfo, @NonNull TextView hintOverlayTitle,
      @NonNull LinearLayout hintOverlayTitleLayout) {
    this.rootView = rootView;
    this.hintOverlayClose = hintOverlayClose;
    this.hintOverlayIcon = hintOverlayIcon;
    this.hintOverlayInfo = hintOverlayInfo;
    this.hintOverlayTitle = hintOverlayTitle;
    this.hintOverlayTitleLayout = hintOverlayTitleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HintOverlayContentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the layout_* attributes on the XML root are not turned into layout
    // params for any container, and the caller must supply them when adding the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HintOverlayContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, even when attaching, so inflate returns the layout's own root
    // rather than the parent, and the parent only supplies layout params. Attaching is done by
    // hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.hint_overlay_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HintOverlayContentBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each step stores its id before searching and breaks out of the block on null, so leaving the
    // block reaches the throw with id naming the first missing view in lookup order. For example,
    // if only hintOverlayInfo is absent, the close and icon lookups pass and the message names
    // hintOverlayInfo.
    missingId: {
      id = R.id.hintOverlayClose;
      // findViewById also checks rootView itself and all its descendants. A view with this id but
      // of a class other than TextView raises ClassCastException here, not the missing-view
      // exception.
      TextView hintOverlayClose = rootView.findViewById(id);
      if (hintOverlayClose == null) {
        break missingId;
      }

      id = R.id.hintOverlayIcon;
      ImageView hintOverlayIcon = rootView.findViewById(id);
      if (hintOverlayIcon == null) {
        break missingId;
      }

      id = R.id.hintOverlayInfo;
      TextView hintOverlayInfo = rootView.findViewById(id);
      if (hintOverlayInfo == null) {
        break missingId;
      }

      id = R.id.hintOverlayTitle;
      TextView hintOverlayTitle = rootView.findViewById(id);
      if (hintOverlayTitle == null) {
        break missingId;
      }

      id = R.id.hintOverlayTitleLayout;
      LinearLayout hintOverlayTitleLayout = rootView.findViewById(id);
      if (hintOverlayTitleLayout == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a ConstraintLayout, and
      // getRoot's narrowed return type depends on it.
      return new HintOverlayContentBinding((ConstraintLayout) rootView, hintOverlayClose,
          hintOverlayIcon, hintOverlayInfo, hintOverlayTitle, hintOverlayTitleLayout);
    }
    // getResourceName gives the full package:type/entry form, so the message identifies the id
    // even when several packages define the same entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
