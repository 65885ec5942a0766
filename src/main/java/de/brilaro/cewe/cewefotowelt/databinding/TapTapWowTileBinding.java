/*
 * Holds the four required child views of the tap_tap_wow_tile layout plus its root, found once by
 * bind and kept in final fields. inflate creates the layout and forwards the root to bind. bind
 * checks each id in turn and either returns a complete binding or throws, so no field of a
 * returned binding is null.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.cewefotowelt.R;

public final class TapTapWowTileBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final FrameLayout contentOverlay;

  @NonNull
  public final FrameLayout productTileBrandText;

  @NonNull
  public final TextView productTitle;

  private TapTapWowTileBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout content,
      @NonNull FrameLayout contentOverlay, @NonNull FrameLayout productTileBrandText,
      @NonNull TextView productTitle) {
    this.rootView = rootView;
    this.content = content;
    this.contentOverlay = contentOverlay;
    this.productTileBrandText = productTileBrandText;
    this.productTitle = productTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TapTapWowTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TapTapWowTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, and requesting it with
    // a null parent throws at addView.
    View root = inflater.inflate(R.layout.tap_tap_wow_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TapTapWowTileBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // Each lookup overwrites id before its check, so after a break id names the first missing
    // view; for example, with content found but contentOverlay absent, the message names
    // contentOverlay and the later ids are never looked up.
    missingId: {
      id = R.id.content;
      FrameLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentOverlay;
      FrameLayout contentOverlay = rootView.findViewById(id);
      if (contentOverlay == null) {
        break missingId;
      }

      id = R.id.product_tile_brand_text;
      FrameLayout productTileBrandText = rootView.findViewById(id);
      if (productTileBrandText == null) {
        break missingId;
      }

      id = R.id.product_title;
      TextView productTitle = rootView.findViewById(id);
      if (productTitle == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type fails here with a
      // ClassCastException even when all four children exist.
      return new TapTapWowTileBinding((ConstraintLayout) rootView, content, contentOverlay,
          productTileBrandText, productTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
