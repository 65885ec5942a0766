/*
 * Typed handle on the style_selection_adapter_view_calendar layout, exposing seven child views
 * found by id plus the root. inflate builds the layout and hands the root to bind, which checks
 * the views in a fixed order and throws with the resource name of the first missing one.
 * previewViewRoot and the root are the same ConstraintLayout.
 */
package de.brilaro.cewe.applib.calendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;
import de.brilaro.uni_image.UniImage;

public final class StyleSelectionAdapterViewCalendarBinding implements ViewBinding {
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
  public final ImageView placeholder;

  @NonNull
  public final UniImage previewView;

  @NonNull
  public final ConstraintLayout previewViewRoot;

  @NonNull
  public final SelectionIconView selectionIcon;

  /**
   * Stores views already found by bind; nothing is looked up again later.
   */
  private StyleSelectionAdapterViewCalendarBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout designFeatures, @NonNull TextView designId,
      @NonNull View horizontalDivider, @NonNull LinearLayout infoBar,
      @NonNull ImageView placeholder, @NonNull UniImage previewView,
      @NonNull ConstraintLayout previewViewRoot, @NonNull SelectionIconView selectionIcon) {
    this.rootView = rootView;
    this.designFeatures = designFeatures;
    this.designId = designId;
    this.horizontalDivider = horizontalDivider;
    this.infoBar = infoBar;
    this.placeholder = placeholder;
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
  public static StyleSelectionAdapterViewCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionAdapterViewCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation; when attachToParent is true the root is added
    // to parent afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.style_selection_adapter_view_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionAdapterViewCalendarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and each sets id first, so a break reports the view that was
    // missing; e.g. if designId is absent, designFeatures is found and the error names the
    // designId resource.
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

      id = R.id.placeholder;
      ImageView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.previewView;
      UniImage previewView = rootView.findViewById(id);
      if (previewView == null) {
        break missingId;
      }

      // Not looked up: previewViewRoot is the root itself, so a root that is not a
      // ConstraintLayout fails with a ClassCastException before any missing-id error for
      // selectionIcon.
      ConstraintLayout previewViewRoot = (ConstraintLayout) rootView;

      id = R.id.selectionIcon;
      SelectionIconView selectionIcon = rootView.findViewById(id);
      if (selectionIcon == null) {
        break missingId;
      }

      return new StyleSelectionAdapterViewCalendarBinding((ConstraintLayout) rootView,
          designFeatures, designId, horizontalDivider, infoBar, placeholder, previewView,
          previewViewRoot, selectionIcon);
    }
    // Resources turn the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
