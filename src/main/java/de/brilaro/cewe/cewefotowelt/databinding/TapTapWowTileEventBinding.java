/*
 * Binds the tap_tap_wow_tile_event layout, whose root is a fixed aspect ratio view holding a
 * title, an event view and two shadow views. inflate creates the layout and hands its root to
 * bind. bind resolves each required child by id and throws on the first one missing, so a returned
 * binding has every field set.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.maic.views.ViewMaicEvent;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.view_shadow.ShadowFrame;

public final class TapTapWowTileEventBinding {
  @NonNull
  private final ViewFixedAspectRatio rootView;

  @NonNull
  public final TextView bookTitle;

  @NonNull
  public final ViewMaicEvent event;

  /**
   * Refers to the same object as the root view, not to a separate child, so anything done through
   * either field acts on one view.
   */
  @NonNull
  public final ViewFixedAspectRatio imageAspectRatioFrame;

  @NonNull
  public final ShadowFrame shadowFrame;

  @NonNull
  public final View shadowFrame2;

  private TapTapWowTileEventBinding(@NonNull ViewFixedAspectRatio rootView,
      @NonNull TextView bookTitle, @NonNull ViewMaicEvent event,
      @NonNull ViewFixedAspectRatio imageAspectRatioFrame, @NonNull ShadowFrame shadowFrame,
      @NonNull View shadowFrame2) {
    this.rootView = rootView;
    this.bookTitle = bookTitle;
    this.event = event;
    this.imageAspectRatioFrame = imageAspectRatioFrame;
    this.shadowFrame = shadowFrame;
    this.shadowFrame2 = shadowFrame2;
  }

  @NonNull
  public ViewFixedAspectRatio getRoot() {
    return rootView;
  }

  @NonNull
  public static TapTapWowTileEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TapTapWowTileEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; attachment is done separately
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.tap_tap_wow_tile_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TapTapWowTileEventBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // id holds the id most recently looked up, so the message after the block names the first
    // absent view, for instance shadow_frame2 when the first three were found.
    missingId: {
      id = R.id.bookTitle;
      TextView bookTitle = rootView.findViewById(id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.event;
      ViewMaicEvent event = rootView.findViewById(id);
      if (event == null) {
        break missingId;
      }

      // No lookup is needed here because this field is the root itself; id is not changed, and
      // this step can never cause a break.
      ViewFixedAspectRatio imageAspectRatioFrame = (ViewFixedAspectRatio) rootView;

      id = R.id.shadow_frame;
      ShadowFrame shadowFrame = rootView.findViewById(id);
      if (shadowFrame == null) {
        break missingId;
      }

      id = R.id.shadow_frame2;
      View shadowFrame2 = rootView.findViewById(id);
      if (shadowFrame2 == null) {
        break missingId;
      }

      return new TapTapWowTileEventBinding((ViewFixedAspectRatio) rootView, bookTitle, event,
          imageAspectRatioFrame, shadowFrame, shadowFrame2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
