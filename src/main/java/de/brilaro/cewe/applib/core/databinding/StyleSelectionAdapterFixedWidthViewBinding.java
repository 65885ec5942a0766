/*
 * Binds the fixed-width style selection item, whose root is a ViewFixedAspectRatio holding a
 * StyleSelectionPreviewView and a SelectionIconView. bind takes the root itself as aspectView,
 * then looks up the preview and the icon by id and throws on the first one missing. As a result,
 * rootView and aspectView always refer to the same object, so getRoot and aspectView are
 * interchangeable.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;
import de.brilaro.cewe.applib.core.ui.task.styleselection.StyleSelectionPreviewView;

public final class StyleSelectionAdapterFixedWidthViewBinding implements ViewBinding {
  @NonNull
  private final ViewFixedAspectRatio rootView;

  /**
   * Same instance as the root; no separate id lookup backs it.
   */
  @NonNull
  public final ViewFixedAspectRatio aspectView;

  @NonNull
  public final StyleSelectionPreviewView previewView;

  @NonNull
  public final SelectionIconView selectionIcon;

  private StyleSelectionAdapterFixedWidthViewBinding(@NonNull ViewFixedAspectRatio rootView,
      @NonNull ViewFixedAspectRatio aspectView, @NonNull StyleSelectionPreviewView previewView,
      @NonNull SelectionIconView selectionIcon) {
    this.rootView = rootView;
    this.aspectView = aspectView;
    this.previewView = previewView;
    this.selectionIcon = selectionIcon;
  }

  @Override
  @NonNull
  public ViewFixedAspectRatio getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionAdapterFixedWidthViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionAdapterFixedWidthViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.style_selection_adapter_fixed_width_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionAdapterFixedWidthViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The root doubles as aspectView, so this cast needs no id and cannot take the missing-view
      // path. A root of another type throws ClassCastException here instead.
      ViewFixedAspectRatio aspectView = (ViewFixedAspectRatio) rootView;

      // id is first assigned here, before any break, so it is always set when the error path reads
      // it.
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

      // Passes the same cast root twice, once as rootView and once as aspectView.
      return new StyleSelectionAdapterFixedWidthViewBinding((ViewFixedAspectRatio) rootView,
          aspectView, previewView, selectionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
