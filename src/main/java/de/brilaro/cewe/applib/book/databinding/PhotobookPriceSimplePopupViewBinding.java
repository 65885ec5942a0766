/*
 * Binds the simple price popup layout: bind finds the disclaimer text, the price info table, the
 * BaseFrame around it, the subtitle and the total price text under the root LinearLayout and keeps
 * them in final fields. The inflate overloads build the tree from the layout resource and pass it
 * to bind, so every instance comes through its checks. If any child is absent, bind throws and
 * names the first one missing in lookup order.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.views.BaseFrame;
import de.brilaro.cewe.applib_book.views.ViewPriceInfoTable;

public final class PhotobookPriceSimplePopupViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain TextView here, while the full popup binding expects an HtmlTextView under the
   * same ID.
   */
  @NonNull
  public final TextView disclaimerText;

  @NonNull
  public final ViewPriceInfoTable priceInfo;

  /**
   * A BaseFrame found by its own ID; it is kept next to priceInfo as a separate field.
   */
  @NonNull
  public final BaseFrame priceInfoBaseFrame;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView totalPriceText;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PhotobookPriceSimplePopupViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView disclaimerText, @NonNull ViewPriceInfoTable priceInfo,
      @NonNull BaseFrame priceInfoBaseFrame, @NonNull TextView subtitle,
      @NonNull TextView totalPriceText) {
    this.rootView = rootView;
    this.disclaimerText = disclaimerText;
    this.priceInfo = priceInfo;
    this.priceInfoBaseFrame = priceInfoBaseFrame;
    this.subtitle = subtitle;
    this.totalPriceText = totalPriceText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookPriceSimplePopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookPriceSimplePopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching; the parent only lends layout parameters, and
    // addView below needs it non-null.
    View root = inflater.inflate(R.layout.photobook_price_simple_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookPriceSimplePopupViewBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup; for example, if price_info_base_frame is absent, the
    // three IDs after it are never looked up and id still holds R.id.price_info_base_frame.
    missingId: {
      id = R.id.disclaimer_text;
      TextView disclaimerText = rootView.findViewById(id);
      if (disclaimerText == null) {
        break missingId;
      }

      id = R.id.price_info;
      ViewPriceInfoTable priceInfo = rootView.findViewById(id);
      if (priceInfo == null) {
        break missingId;
      }

      id = R.id.price_info_base_frame;
      BaseFrame priceInfoBaseFrame = rootView.findViewById(id);
      if (priceInfoBaseFrame == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.total_price_text;
      TextView totalPriceText = rootView.findViewById(id);
      if (totalPriceText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new PhotobookPriceSimplePopupViewBinding((LinearLayout) rootView, disclaimerText,
          priceInfo, priceInfoBaseFrame, subtitle, totalPriceText);
    }
    // getResourceName turns the failing ID into the package:type/entry name that ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
