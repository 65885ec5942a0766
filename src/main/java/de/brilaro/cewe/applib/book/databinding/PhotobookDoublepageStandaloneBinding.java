/*
 * Binds the photobook_doublepage_standalone layout, which holds just two
 * ViewPhotobookOverviewHalfpage views under a LinearLayoutCompat root, with no info text or inner
 * container. The inflate overloads create the layout and call bind, which finds the left half and
 * then the right half, and throws on the first one missing.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.overview.components.book.ViewPhotobookOverviewHalfpage;

public final class PhotobookDoublepageStandaloneBinding {
  /**
   * Typed as LinearLayoutCompat, so getRoot offers that class's methods without a cast.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ViewPhotobookOverviewHalfpage photobookOverviewLeft;

  @NonNull
  public final ViewPhotobookOverviewHalfpage photobookOverviewRight;

  private PhotobookDoublepageStandaloneBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ViewPhotobookOverviewHalfpage photobookOverviewLeft,
      @NonNull ViewPhotobookOverviewHalfpage photobookOverviewRight) {
    this.rootView = rootView;
    this.photobookOverviewLeft = photobookOverviewLeft;
    this.photobookOverviewRight = photobookOverviewRight;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookDoublepageStandaloneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookDoublepageStandaloneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the explicit addView, never by the inflater.
    View root = inflater.inflate(R.layout.photobook_doublepage_standalone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookDoublepageStandaloneBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; id keeps the one that is missing.
    int id;
    missingId: {
      id = R.id.photobookOverviewLeft;
      ViewPhotobookOverviewHalfpage photobookOverviewLeft = rootView.findViewById(id);
      if (photobookOverviewLeft == null) {
        break missingId;
      }

      // Checked only after the left half is found.
      id = R.id.photobookOverviewRight;
      ViewPhotobookOverviewHalfpage photobookOverviewRight = rootView.findViewById(id);
      if (photobookOverviewRight == null) {
        break missingId;
      }

      // A root that is not a LinearLayoutCompat throws ClassCastException here.
      return new PhotobookDoublepageStandaloneBinding((LinearLayoutCompat) rootView,
          photobookOverviewLeft, photobookOverviewRight);
    }
    // The message names the left id when both halves are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
