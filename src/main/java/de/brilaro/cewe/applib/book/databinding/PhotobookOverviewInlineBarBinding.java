/*
 * Binds the inline bar layout, whose root is itself a PhotobookOverviewInlineBar with no child
 * views kept, so the binding just holds and returns that root. The inflate overloads build the
 * tree and pass it to bind.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.overview.components.inlinebar.PhotobookOverviewInlineBar;

public final class PhotobookOverviewInlineBarBinding {
  @NonNull
  private final PhotobookOverviewInlineBar rootView;

  /**
   * Unlike the bindings with a plain View getRoot, this one returns the concrete bar type.
   */
  @NonNull
  public PhotobookOverviewInlineBar getRoot() {
    return rootView;
  }

  private PhotobookOverviewInlineBarBinding(@NonNull PhotobookOverviewInlineBar rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public PhotobookOverviewInlineBar getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewInlineBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewInlineBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows layout parameters from the parent; attaching happens below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.photobook_overview_inline_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewInlineBarBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is the only null guard.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A layout root of another class fails here with ClassCastException.
    return new PhotobookOverviewInlineBarBinding((PhotobookOverviewInlineBar) rootView);
  }
}
