/*
 * Wraps the style_selection_adapter_view_with_info layout: a ConstraintLayout root holding a
 * design-feature row, a design id text, a divider, an info bar, an image preview and a selection
 * icon. inflate inflates the layout and hands the root to bind. bind resolves each child by id in
 * a fixed order and stops at the first one that is missing. The resulting holder keeps all
 * references fixed for its lifetime, so callers reach these views through its fields instead of
 * searching the tree again.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;
import de.brilaro.uni_image.UniImage;

public final class StyleSelectionAdapterViewWithInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout designFeatures;

  @NonNull
  public final TextView designId;

  @NonNull
  public final View horizontalDivider;

  @NonNull
  public final LinearLayout infoBar;

  @NonNull
  public final UniImage previewView;

  /**
   * This is the same object as the root, because bind assigns it from the cast root and not from
   * an id lookup.
   */
  @NonNull
  public final ConstraintLayout previewViewRoot;

  @NonNull
  public final SelectionIconView selectionIcon;

  private StyleSelectionAdapterViewWithInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout designFeatures, @NonNull TextView designId,
      @NonNull View horizontalDivider, @NonNull LinearLayout infoBar, @NonNull UniImage previewView,
      @NonNull ConstraintLayout previewViewRoot, @NonNull SelectionIconView selectionIcon) {
    this.rootView = rootView;
    this.designFeatures = designFeatures;
    this.designId = designId;
    this.horizontalDivider = horizontalDivider;
    this.infoBar = infoBar;
    this.previewView = previewView;
    this.previewViewRoot = previewViewRoot;
    this.selectionIcon = selectionIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionAdapterViewWithInfoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionAdapterViewWithInfoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching happens in the next step.
    // Requesting attachment with a null parent throws from addView.
    View root = inflater.inflate(R.layout.style_selection_adapter_view_with_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionAdapterViewWithInfoBinding bind(@NonNull View rootView) {
    // Each id is kept so a missing view can be reported by its resource name.
    int id;
    // A missing view breaks out of this block with id still holding that view's id, so the code
    // after it names the first absent view. For example, if designFeatures is found but designId
    // is missing, the message carries designId's resource name.
    missingId: {
      id = R.id.designFeatures;
      LinearLayout designFeatures = rootView.findViewById(id);
      if (designFeatures == null) {
        break missingId;
      }

      id = R.id.designId;
      TextView designId = rootView.findViewById(id);
      if (designId == null) {
        break missingId;
      }

      id = R.id.horizontalDivider;
      View horizontalDivider = rootView.findViewById(id);
      if (horizontalDivider == null) {
        break missingId;
      }

      id = R.id.infoBar;
      LinearLayout infoBar = rootView.findViewById(id);
      if (infoBar == null) {
        break missingId;
      }

      id = R.id.previewView;
      UniImage previewView = rootView.findViewById(id);
      if (previewView == null) {
        break missingId;
      }

      // No id lookup is needed because this view is the root itself. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout previewViewRoot = (ConstraintLayout) rootView;

      id = R.id.selectionIcon;
      SelectionIconView selectionIcon = rootView.findViewById(id);
      if (selectionIcon == null) {
        break missingId;
      }

      return new StyleSelectionAdapterViewWithInfoBinding((ConstraintLayout) rootView,
          designFeatures, designId, horizontalDivider, infoBar, previewView, previewViewRoot,
          selectionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
