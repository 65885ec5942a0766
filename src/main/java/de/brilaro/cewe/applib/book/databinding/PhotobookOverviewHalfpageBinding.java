/*
 * Binds the half-page overview layout: bind finds the folding view, the image, the info text and
 * the PageDecoration under the root LinearLayout and keeps them in final fields. The inflate
 * overloads turn the layout resource into a view tree and hand it to bind, which reports the first
 * absent child, in lookup order, by resource name. Every instance comes from bind, since the
 * constructor is private.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.overview.components.book.PageDecoration;

public final class PhotobookOverviewHalfpageBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so whatever view class carries this ID is accepted.
   */
  @NonNull
  public final View folding;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final PageDecoration pageDecoration;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PhotobookOverviewHalfpageBinding(@NonNull LinearLayout rootView, @NonNull View folding,
      @NonNull ImageView image, @NonNull TextView infoText,
      @NonNull PageDecoration pageDecoration) {
    this.rootView = rootView;
    this.folding = folding;
    this.image = image;
    this.infoText = infoText;
    this.pageDecoration = pageDecoration;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewHalfpageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewHalfpageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters here; attaching is done in the next step, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.photobook_overview_halfpage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewHalfpageBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so when a break leaves the block it still names the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.folding;
      View folding = rootView.findViewById(id);
      if (folding == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.page_decoration;
      // A view with this ID that is not a PageDecoration fails with ClassCastException rather than
      // with the missing-ID message.
      PageDecoration pageDecoration = rootView.findViewById(id);
      if (pageDecoration == null) {
        break missingId;
      }

      return new PhotobookOverviewHalfpageBinding((LinearLayout) rootView, folding, image, infoText,
          pageDecoration);
    }
    // Reached only by a break; the thrown message ends with the package:type/entry name of the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
