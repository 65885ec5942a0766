/*
 * Wraps the photobook_overview_cell_recycler layout, whose root is itself a
 * ViewPhotobookOverviewHalfpage. bind does no child lookup: it casts the given view and stores it
 * both as the root and as the single public field.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.overview.components.book.ViewPhotobookOverviewHalfpage;

public final class PhotobookOverviewCellRecyclerBinding {
  @NonNull
  private final ViewPhotobookOverviewHalfpage rootView;

  /**
   * Always the same object that getRoot returns.
   */
  @NonNull
  public final ViewPhotobookOverviewHalfpage photobookOverviewCellRecycler;

  private PhotobookOverviewCellRecyclerBinding(
      @NonNull ViewPhotobookOverviewHalfpage rootView,
      @NonNull ViewPhotobookOverviewHalfpage photobookOverviewCellRecycler) {
    this.rootView = rootView;
    this.photobookOverviewCellRecycler = photobookOverviewCellRecycler;
  }

  @NonNull
  public ViewPhotobookOverviewHalfpage getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewCellRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewCellRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.photobook_overview_cell_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewCellRecyclerBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check is what keeps a null root from producing
    // a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the view is of any other type.
    ViewPhotobookOverviewHalfpage photobookOverviewCellRecycler = (ViewPhotobookOverviewHalfpage) rootView;

    return new PhotobookOverviewCellRecyclerBinding((ViewPhotobookOverviewHalfpage) rootView,
        photobookOverviewCellRecycler);
  }
}
