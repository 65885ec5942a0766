/*
 * Binds the price popup bubble content layout, whose root is itself a PhotobookPricePopupView with
 * no child views kept. The inflate overloads build the tree and pass it to bind, which only checks
 * for null and casts.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.PricePopup.PhotobookPricePopupView;

public final class PhotobookPricePopupBubbleContentBinding {
  @NonNull
  private final PhotobookPricePopupView rootView;

  /**
   * Returns the root as a plain View; getRootView below returns the same object with its concrete
   * type.
   */
  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PhotobookPricePopupBubbleContentBinding(@NonNull PhotobookPricePopupView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public PhotobookPricePopupView getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookPricePopupBubbleContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookPricePopupBubbleContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only lends layout parameters; attaching is done next and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.photobook_price_popup_bubble_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookPricePopupBubbleContentBinding bind(@NonNull View rootView) {
    // With no children to look up, this check is the only null guard.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A layout root of another class fails here with ClassCastException.
    return new PhotobookPricePopupBubbleContentBinding((PhotobookPricePopupView) rootView);
  }
}
