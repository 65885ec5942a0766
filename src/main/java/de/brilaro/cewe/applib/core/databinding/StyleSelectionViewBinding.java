/*
 * Binds the style_selection_view layout, which is inflated straight into a required parent instead
 * of into a root of its own. inflate adds the layout's content to parent and then binds parent
 * itself. As a result getRoot returns the parent, and recyclerView is found among its descendants.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class StyleSelectionViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View recyclerView;

  private StyleSelectionViewBinding(@NonNull View rootView, @NonNull View recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // The two-argument inflate attaches to parent because parent is non-null. The returned view is
    // not needed, since bind works on parent directly.
    inflater.inflate(R.layout.style_selection_view, parent);
    return bind(parent);
  }

  @NonNull
  public static StyleSelectionViewBinding bind(@NonNull View rootView) {
    int id = R.id.recyclerView;
    View recyclerView = rootView.findViewById(id);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new StyleSelectionViewBinding(rootView, recyclerView);
  }
}
