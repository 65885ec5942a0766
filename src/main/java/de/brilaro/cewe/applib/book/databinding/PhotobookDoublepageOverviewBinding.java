/*
 * Gives typed access to the views of the photobook_doublepage_overview layout: an info text, a
 * LinearLayout container and two ViewPhotobookOverviewHalfpage views stored as left and right.
 * Both inflate overloads end in bind, which needs all four children and throws naming the first
 * one it cannot find. getRoot returns the ConstraintLayout root, which is not one of the four
 * fields.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.overview.components.book.ViewPhotobookOverviewHalfpage;

public final class PhotobookDoublepageOverviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView centeredInfoText;

  @NonNull
  public final LinearLayout doublePage;

  /**
   * The left and right halves share one type and differ only by id; swapping the ids in the layout
   * would swap these fields without any error.
   */
  @NonNull
  public final ViewPhotobookOverviewHalfpage photobookOverviewLeft;

  @NonNull
  public final ViewPhotobookOverviewHalfpage photobookOverviewRight;

  private PhotobookDoublepageOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView centeredInfoText, @NonNull LinearLayout doublePage,
      @NonNull ViewPhotobookOverviewHalfpage photobookOverviewLeft,
      @NonNull ViewPhotobookOverviewHalfpage photobookOverviewRight) {
    this.rootView = rootView;
    this.centeredInfoText = centeredInfoText;
    this.doublePage = doublePage;
    this.photobookOverviewLeft = photobookOverviewLeft;
    this.photobookOverviewRight = photobookOverviewRight;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookDoublepageOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookDoublepageOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the inflated root is returned; the attachToParent flag alone decides
    // whether addView runs.
    View root = inflater.inflate(R.layout.photobook_doublepage_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookDoublepageOverviewBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; id keeps the one that is missing.
    int id;
    missingId: {
      // Lookups run in field order: info text, container, left half, right half.
      id = R.id.centeredInfoText;
      TextView centeredInfoText = rootView.findViewById(id);
      if (centeredInfoText == null) {
        break missingId;
      }

      id = R.id.doublePage;
      LinearLayout doublePage = rootView.findViewById(id);
      if (doublePage == null) {
        break missingId;
      }

      id = R.id.photobookOverviewLeft;
      ViewPhotobookOverviewHalfpage photobookOverviewLeft = rootView.findViewById(id);
      if (photobookOverviewLeft == null) {
        break missingId;
      }

      id = R.id.photobookOverviewRight;
      ViewPhotobookOverviewHalfpage photobookOverviewRight = rootView.findViewById(id);
      if (photobookOverviewRight == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all four children are found, so a missing child
      // is reported before a wrong root type.
      return new PhotobookDoublepageOverviewBinding((ConstraintLayout) rootView, centeredInfoText,
          doublePage, photobookOverviewLeft, photobookOverviewRight);
    }
    // Because of the lookup order, when both halves are missing the message names
    // photobookOverviewLeft.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
