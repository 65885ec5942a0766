/*
 * Binds the photobook_assist_refinement_selection layout, a ConstraintLayout root holding a
 * checkbox, a description text, a preview image and a price text. Both inflate overloads end in
 * bind, which is also the entry point for a view inflated elsewhere. bind resolves the four
 * children in a fixed order, stops at the first missing id and throws naming it, so each returned
 * binding has all four views set.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class PhotobookAssistRefinementSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatCheckBox, so a plain view carrying this id in the layout would make the
   * assignment from findViewById throw ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox finishingSelectionCheckbox;

  @NonNull
  public final AppCompatTextView finishingSelectionDescription;

  @NonNull
  public final AppCompatImageView finishingSelectionPreview;

  @NonNull
  public final AppCompatTextView finishingSelectionPrice;

  private PhotobookAssistRefinementSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox finishingSelectionCheckbox,
      @NonNull AppCompatTextView finishingSelectionDescription,
      @NonNull AppCompatImageView finishingSelectionPreview,
      @NonNull AppCompatTextView finishingSelectionPrice) {
    this.rootView = rootView;
    this.finishingSelectionCheckbox = finishingSelectionCheckbox;
    this.finishingSelectionDescription = finishingSelectionDescription;
    this.finishingSelectionPreview = finishingSelectionPreview;
    this.finishingSelectionPrice = finishingSelectionPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookAssistRefinementSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the inflated root detached and without
    // parent-specific layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookAssistRefinementSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it below.
    View root = inflater.inflate(R.layout.photobook_assist_refinement_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookAssistRefinementSelectionBinding bind(@NonNull View rootView) {
    // id holds the id of the view that was not found when the block is left early.
    int id;
    // Each step first stores the id it is about to look up, so a break leaves the failing id
    // behind; a layout lacking only the price exits with id set to R.id.finishing_selection_price.
    missingId: {
      id = R.id.finishing_selection_checkbox;
      AppCompatCheckBox finishingSelectionCheckbox = rootView.findViewById(id);
      if (finishingSelectionCheckbox == null) {
        break missingId;
      }

      id = R.id.finishing_selection_description;
      AppCompatTextView finishingSelectionDescription = rootView.findViewById(id);
      if (finishingSelectionDescription == null) {
        break missingId;
      }

      id = R.id.finishing_selection_preview;
      AppCompatImageView finishingSelectionPreview = rootView.findViewById(id);
      if (finishingSelectionPreview == null) {
        break missingId;
      }

      id = R.id.finishing_selection_price;
      AppCompatTextView finishingSelectionPrice = rootView.findViewById(id);
      if (finishingSelectionPrice == null) {
        break missingId;
      }

      // The root has to be a ConstraintLayout; the four children were found by id beneath it.
      return new PhotobookAssistRefinementSelectionBinding((ConstraintLayout) rootView,
          finishingSelectionCheckbox, finishingSelectionDescription, finishingSelectionPreview,
          finishingSelectionPrice);
    }
    // The message combines a fixed prefix with the resource name, for example the full name of
    // finishing_selection_checkbox when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
