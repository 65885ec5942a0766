/*
 * Binds the online_assets_test_icon layout, which is a lone ImageView root with no child ids to
 * resolve. Both inflate overloads funnel into bind, which throws NullPointerException for a null
 * view and ClassCastException for a non-ImageView. Otherwise it returns a binding that exposes the
 * image only through getRoot and getRootView.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class OnlineAssetsTestIconBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private OnlineAssetsTestIconBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ImageView getRootView() {
    // Same object that getRoot returns, typed as ImageView so callers need no cast.
    return rootView;
  }

  @NonNull
  public static OnlineAssetsTestIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineAssetsTestIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.online_assets_test_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineAssetsTestIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new OnlineAssetsTestIconBinding((ImageView) rootView);
  }
}
