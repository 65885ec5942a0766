/*
 * Wraps the tap_tap_wow_tile_empty layout, which exposes no child views, so the binding only
 * carries its LinearLayout root. inflate creates the layout and passes the root to bind, which
 * just checks and casts it.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class TapTapWowTileEmptyBinding {
  @NonNull
  private final LinearLayout rootView;

  private TapTapWowTileEmptyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TapTapWowTileEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TapTapWowTileEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tap_tap_wow_tile_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TapTapWowTileEmptyBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast below and be stored, since casting null
    // succeeds; a root that is not a LinearLayout still fails at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TapTapWowTileEmptyBinding((LinearLayout) rootView);
  }
}
