/*
 * Wraps the style_selection_controller_view layout, a LinearLayout root containing one
 * StyleSelectionView. inflate builds the view tree and passes its root to bind, which checks the
 * single required child and creates the holder.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionView;

public final class StyleSelectionControllerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StyleSelectionView styleSelectionView;

  private StyleSelectionControllerViewBinding(@NonNull LinearLayout rootView,
      @NonNull StyleSelectionView styleSelectionView) {
    this.rootView = rootView;
    this.styleSelectionView = styleSelectionView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionControllerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionControllerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater only takes layout params from parent.
    // Attaching is done by hand afterwards, and a null parent with attachToParent true throws from
    // addView.
    View root = inflater.inflate(R.layout.style_selection_controller_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionControllerViewBinding bind(@NonNull View rootView) {
    // With only one required child there is no labeled block. The missing case throws straight
    // away and names the id by its resource name.
    int id = R.id.styleSelectionView;
    StyleSelectionView styleSelectionView = rootView.findViewById(id);
    if (styleSelectionView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new StyleSelectionControllerViewBinding((LinearLayout) rootView, styleSelectionView);
  }
}
