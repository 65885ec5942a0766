/*
 * Binds one start-screen row layout: a LinearLayout root with a left and a right FrameLayout tile,
 * each paired with a plain View named as padding. inflate creates the row and passes its root to
 * bind. bind checks left padding, left tile, right padding and right tile in that order. The
 * holder is built only when all four exist; the first absent one ends binding with a
 * NullPointerException carrying its resource name.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class StartscreenRowTwoTilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so the lookup accepts any view class placed under that id.
   */
  @NonNull
  public final View startscreenRowLeftPadding;

  @NonNull
  public final FrameLayout startscreenRowLeftTile;

  @NonNull
  public final View startscreenRowRightPadding;

  @NonNull
  public final FrameLayout startscreenRowRightTile;

  private StartscreenRowTwoTilesBinding(@NonNull LinearLayout rootView,
      @NonNull View startscreenRowLeftPadding, @NonNull FrameLayout startscreenRowLeftTile,
      @NonNull View startscreenRowRightPadding, @NonNull FrameLayout startscreenRowRightTile) {
    this.rootView = rootView;
    this.startscreenRowLeftPadding = startscreenRowLeftPadding;
    this.startscreenRowLeftTile = startscreenRowLeftTile;
    this.startscreenRowRightPadding = startscreenRowRightPadding;
    this.startscreenRowRightTile = startscreenRowRightTile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartscreenRowTwoTilesBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row is not attached and the layout attributes on the XML root are not
    // turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartscreenRowTwoTilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.startscreen_row_two_tiles, parent, false);
    // Attaching happens after inflation so the return value stays the row itself. A null parent
    // here throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartscreenRowTwoTilesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.startscreen_row_left_padding;
      View startscreenRowLeftPadding = rootView.findViewById(id);
      if (startscreenRowLeftPadding == null) {
        break missingId;
      }

      id = R.id.startscreen_row_left_tile;
      FrameLayout startscreenRowLeftTile = rootView.findViewById(id);
      if (startscreenRowLeftTile == null) {
        break missingId;
      }

      id = R.id.startscreen_row_right_padding;
      View startscreenRowRightPadding = rootView.findViewById(id);
      if (startscreenRowRightPadding == null) {
        break missingId;
      }

      id = R.id.startscreen_row_right_tile;
      FrameLayout startscreenRowRightTile = rootView.findViewById(id);
      if (startscreenRowRightTile == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if bind gets anything other than a
      // LinearLayout.
      return new StartscreenRowTwoTilesBinding((LinearLayout) rootView,
          startscreenRowLeftPadding, startscreenRowLeftTile, startscreenRowRightPadding,
          startscreenRowRightTile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
