/*
 * Binds a layout whose views are inflated straight into a caller-given parent, so the binding's
 * root is that parent rather than a newly created view. Only one RecyclerView is tracked, and bind
 * throws if it cannot be found under the root. No overload inflates without a parent.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.book.R;

import java.util.Objects;

public final class PhotobookOverviewBookviewBinding {
  /**
   * Typed as plain View because the root is whatever parent the caller supplied.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView photobookOverviewRecyclerView;

  private PhotobookOverviewBookviewBinding(@NonNull View rootView,
      @NonNull RecyclerView photobookOverviewRecyclerView) {
    this.rootView = rootView;
    this.photobookOverviewRecyclerView = photobookOverviewRecyclerView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewBookviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException carrying the message parent, before
    // anything is inflated.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout's views to parent, so the recycler view ends up
    // inside parent and bind searches from there.
    inflater.inflate(R.layout.photobook_overview_bookview, parent);
    // parent, not the inflated result, is bound, so getRoot returns the caller's own container.
    return bind(parent);
  }

  @NonNull
  public static PhotobookOverviewBookviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photobookOverviewRecyclerView;
      RecyclerView photobookOverviewRecyclerView = rootView.findViewById(id);
      if (photobookOverviewRecyclerView == null) {
        break missingId;
      }

      // The root is stored uncast, so any View type is accepted.
      return new PhotobookOverviewBookviewBinding(rootView, photobookOverviewRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
