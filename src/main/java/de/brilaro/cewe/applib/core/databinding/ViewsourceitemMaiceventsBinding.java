/*
 * Wraps the source-item card layout, exposing its root CardView plus five descendant views for the
 * icon, the previews and the text. inflate builds the tree from R.layout.viewsourceitem_maicevents
 * and passes it to bind. bind casts the root, then looks up each child by id in a fixed order and
 * stops at the first missing one with a NullPointerException that names it. The resulting binding
 * keeps the same references for its whole life.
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
import androidx.cardview.widget.CardView;

import de.brilaro.cewe.applib.core.R;

public final class ViewsourceitemMaiceventsBinding {

  @NonNull private final CardView rootView;

  /**
   * This is the same object as rootView, because bind sets both from the one root view.
   */
  @NonNull public final CardView card;

  @NonNull public final ImageView iconBackground;

  @NonNull public final LinearLayout previews;

  @NonNull public final TextView sourceDescription;

  @NonNull public final ImageView sourceIcon;

  @NonNull public final TextView sourceName;

  private ViewsourceitemMaiceventsBinding(@NonNull CardView rootView, @NonNull CardView card,
                                          @NonNull ImageView iconBackground,
                                          @NonNull LinearLayout previews,
                                          @NonNull TextView sourceDescription,
                                          @NonNull ImageView sourceIcon,
                                          @NonNull TextView sourceName) {
    this.rootView = rootView;
    this.card = card;
    this.iconBackground = iconBackground;
    this.previews = previews;
    this.sourceDescription = sourceDescription;
    this.sourceIcon = sourceIcon;
    this.sourceName = sourceName;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewsourceitemMaiceventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewsourceitemMaiceventsBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
    // The parent gives the card its layout params without attaching it; the card is added below
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.viewsourceitem_maicevents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewsourceitemMaiceventsBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up id, so a missing view can be named in the error.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a CardView fails with
      // ClassCastException even if every child is present.
      CardView card = (CardView) rootView;

      // Lookups run in this order and stop at the first miss. For example, if both previews and
      // source_name are absent, the error names only previews.
      id = R.id.icon_background;
      ImageView iconBackground = rootView.findViewById(id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.previews;
      LinearLayout previews = rootView.findViewById(id);
      if (previews == null) {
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

      return new ViewsourceitemMaiceventsBinding((CardView) rootView, card, iconBackground,
          previews, sourceDescription, sourceIcon, sourceName);
    }
    // This line is reached only through a break, so id still holds the view id that just failed,
    // turned here into its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
