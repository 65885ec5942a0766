/*
 * Wraps the map_activity layout, whose root is a RelativeLayout holding a custom bottom bar, a
 * LinearLayout and a pin image. Both inflate overloads produce the view tree and hand it to bind.
 * bind looks up the three child ids in order and throws a NullPointerException naming the first
 * one it cannot find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class MapActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewButtonNavigationBottomBar bottomBar;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageView pin;

  /**
   * Same object as rootView. The root layout itself carries this name, so the field is filled from
   * the root rather than by a lookup.
   */
  @NonNull
  public final RelativeLayout relative;

  private MapActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewButtonNavigationBottomBar bottomBar, @NonNull LinearLayout bottomLayout,
      @NonNull ImageView pin, @NonNull RelativeLayout relative) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.bottomLayout = bottomLayout;
    this.pin = pin;
    this.relative = relative;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters for the root here; it must be non-null when
    // attachToParent is true, because the root is then added with addView.
    View root = inflater.inflate(R.layout.map_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapActivityBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the resource id of the first missing view.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      ViewButtonNavigationBottomBar bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.pin;
      ImageView pin = rootView.findViewById(id);
      if (pin == null) {
        break missingId;
      }

      // No findViewById is needed because the root is this view. A root that is not a
      // RelativeLayout throws ClassCastException here, before the constructor call.
      RelativeLayout relative = (RelativeLayout) rootView;

      return new MapActivityBinding((RelativeLayout) rootView, bottomBar, bottomLayout, pin,
          relative);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
