/*
 * Binds the shiny_filepicker_item layout: a LinearLayout root holding a CardView, two ImageViews
 * and two TextViews, all looked up by id. Both inflate overloads produce the root and delegate to
 * bind. bind fails on the first absent child with a NullPointerException naming it; otherwise it
 * builds a binding whose final public fields point into that single view tree.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import de.brilaro.cewe.cewefotowelt.R;

public final class ShinyFilepickerItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView iconBackground;

  @NonNull
  public final TextView sourceDescription;

  @NonNull
  public final ImageView sourceIcon;

  @NonNull
  public final TextView sourceName;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private ShinyFilepickerItemBinding(@NonNull LinearLayout rootView, @NonNull CardView card,
      @NonNull ImageView iconBackground, @NonNull TextView sourceDescription,
      @NonNull ImageView sourceIcon, @NonNull TextView sourceName) {
    this.rootView = rootView;
    this.card = card;
    this.iconBackground = iconBackground;
    this.sourceDescription = sourceDescription;
    this.sourceIcon = sourceIcon;
    this.sourceName = sourceName;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ShinyFilepickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShinyFilepickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the root's layout attributes be
    // resolved against that parent; attaching, when asked for, follows as a separate addView.
    View root = inflater.inflate(R.layout.shiny_filepicker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShinyFilepickerItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The five lookups run in the order card, icon_background, source_description, source_icon,
    // source_name. The first null breaks out with id still set to its id, so a layout missing both
    // card and source_name reports only card.
    missingId: {
      id = R.id.card;
      CardView card = rootView.findViewById(id);
      if (card == null) {
        break missingId;
      }

      id = R.id.icon_background;
      ImageView iconBackground = rootView.findViewById(id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.source_description;
      TextView sourceDescription = rootView.findViewById(id);
      if (sourceDescription == null) {
        break missingId;
      }

      id = R.id.source_icon;
      ImageView sourceIcon = rootView.findViewById(id);
      if (sourceIcon == null) {
        break missingId;
      }

      id = R.id.source_name;
      TextView sourceName = rootView.findViewById(id);
      if (sourceName == null) {
        break missingId;
      }

      // All five children are confirmed non-null before the constructor runs, which is what lets
      // every field carry @NonNull.
      return new ShinyFilepickerItemBinding((LinearLayout) rootView, card, iconBackground,
          sourceDescription, sourceIcon, sourceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
