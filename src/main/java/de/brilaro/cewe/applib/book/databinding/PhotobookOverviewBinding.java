/*
 * Binds the photobook_overview layout to its root ConstraintLayout and five required child
 * components: action corner, book view, bottom bar, edit bar and loading view. The inflate
 * overloads create the layout and pass the root to bind, which checks the children in that order
 * and throws naming the first one missing. The root is exposed twice, through getRoot and the
 * PhotobookOverviewFragment field.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingView;
import de.brilaro.cewe.applib_book.activities.components.actionbar.ActionCorner;
import de.brilaro.cewe.applib_book.overview.components.book.BookView;
import de.brilaro.cewe.applib_book.overview.components.bottombar.BottomBar;
import de.brilaro.cewe.applib_book.overview.components.editbar.EditBar;

public final class PhotobookOverviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the very same object as rootView; it is filled from the root itself, not from a child
   * lookup.
   */
  @NonNull
  public final ConstraintLayout PhotobookOverviewFragment;

  @NonNull
  public final ActionCorner actionCorner;

  @NonNull
  public final BookView bookView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EditBar editBar;

  @NonNull
  public final LoadingView loadingView;

  private PhotobookOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout PhotobookOverviewFragment, @NonNull ActionCorner actionCorner,
      @NonNull BookView bookView, @NonNull BottomBar bottomBar, @NonNull EditBar editBar,
      @NonNull LoadingView loadingView) {
    this.rootView = rootView;
    this.PhotobookOverviewFragment = PhotobookOverviewFragment;
    this.actionCorner = actionCorner;
    this.bookView = bookView;
    this.bottomBar = bottomBar;
    this.editBar = editBar;
    this.loadingView = loadingView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching happens through addView when requested.
    View root = inflater.inflate(R.layout.photobook_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; id keeps the one that is missing.
    int id;
    missingId: {
      // The root fills this field without any lookup. The cast runs before the children are
      // searched, so a root that is not a ConstraintLayout throws ClassCastException before any
      // missing child is reported.
      ConstraintLayout PhotobookOverviewFragment = (ConstraintLayout) rootView;

      // The order of these checks decides which id the message names when several children are
      // missing.
      id = R.id.actionCorner;
      ActionCorner actionCorner = rootView.findViewById(id);
      if (actionCorner == null) {
        break missingId;
      }

      id = R.id.bookView;
      BookView bookView = rootView.findViewById(id);
      if (bookView == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      BottomBar bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.editBar;
      EditBar editBar = rootView.findViewById(id);
      if (editBar == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      // The first two arguments are the same object, so rootView and PhotobookOverviewFragment
      // never differ.
      return new PhotobookOverviewBinding((ConstraintLayout) rootView,
          PhotobookOverviewFragment, actionCorner, bookView, bottomBar, editBar, loadingView);
    }
    // id holds the id of whichever of the five lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
