/*
 * Wraps the style_selection_adapter_view layout, whose root must be a ViewWithUniformSize, and
 * exposes its preview and selection-icon children as fields. Both inflate overloads end in bind,
 * which looks up each child by id and builds the holder; bind can also be called directly on a
 * view that is already inflated. Every field is set once in the constructor, so a holder keeps
 * referring to one fixed view tree.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView;
import de.brilaro.cewe.applib.core.ui.views.ViewWithUniformSize;

public final class StyleSelectionAdapterViewBinding implements ViewBinding {
  @NonNull
  private final ViewWithUniformSize rootView;

  @NonNull
  public final StyleSelectionPreviewView previewView;

  @NonNull
  public final SelectionIconView selectionIcon;

  /**
   * Private, so instances come only from bind, which has already checked that every required view
   * is present.
   */
  private StyleSelectionAdapterViewBinding(@NonNull ViewWithUniformSize rootView,
      @NonNull StyleSelectionPreviewView previewView, @NonNull SelectionIconView selectionIcon) {
    this.rootView = rootView;
    this.previewView = previewView;
    this.selectionIcon = selectionIcon;
  }

  @Override
  @NonNull
  public ViewWithUniformSize getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionAdapterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionAdapterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching. Here parent is used only so the inflater can
    // create matching layout params for the root, and attaching is done separately below. If
    // attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.style_selection_adapter_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionAdapterViewBinding bind(@NonNull View rootView) {
    // Each id is kept so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.previewView;
      StyleSelectionPreviewView previewView = rootView.findViewById(id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.selectionIcon;
      SelectionIconView selectionIcon = rootView.findViewById(id);
      if (selectionIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ViewWithUniformSize.
      return new StyleSelectionAdapterViewBinding((ViewWithUniformSize) rootView, previewView, selectionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
