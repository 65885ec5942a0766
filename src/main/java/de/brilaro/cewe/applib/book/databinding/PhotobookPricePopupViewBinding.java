/*
 * Binds the full price popup layout: bind finds the HTML disclaimer text, the price info table,
 * the settings frame, the subtitle and the title under the root LinearLayout and stores them in
 * final fields. The inflate overloads build the tree from the layout resource and hand it to bind,
 * the only caller of the private constructor. A missing child stops bind with an exception that
 * names the first absent view in lookup order.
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
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib_book.views.ViewPriceInfoTable;

public final class PhotobookPricePopupViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Here the disclaimer is an HtmlTextView; the simple popup binding types the same ID as a plain
   * TextView.
   */
  @NonNull
  public final HtmlTextView disclaimerText;

  @NonNull
  public final ViewPriceInfoTable priceInfo;

  @NonNull
  public final LinearLayout settingsFrame;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PhotobookPricePopupViewBinding(@NonNull LinearLayout rootView,
      @NonNull HtmlTextView disclaimerText, @NonNull ViewPriceInfoTable priceInfo,
      @NonNull LinearLayout settingsFrame, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.disclaimerText = disclaimerText;
    this.priceInfo = priceInfo;
    this.settingsFrame = settingsFrame;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookPricePopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookPricePopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters to the inflater; attaching is done in the next
    // step and requires a non-null parent.
    View root = inflater.inflate(R.layout.photobook_price_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookPricePopupViewBinding bind(@NonNull View rootView) {
    int id;
    // id holds the ID of the lookup that just ran, so a break from any of the five checks leaves
    // it naming the missing view.
    missingId: {
      id = R.id.disclaimer_text;
      HtmlTextView disclaimerText = rootView.findViewById(id);
      if (disclaimerText == null) {
        break missingId;
      }

      id = R.id.price_info;
      // A view with this ID that is not a ViewPriceInfoTable fails with ClassCastException, not
      // with the missing-ID message.
      ViewPriceInfoTable priceInfo = rootView.findViewById(id);
      if (priceInfo == null) {
        break missingId;
      }

      id = R.id.settings_frame;
      LinearLayout settingsFrame = rootView.findViewById(id);
      if (settingsFrame == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new PhotobookPricePopupViewBinding((LinearLayout) rootView, disclaimerText, priceInfo,
          settingsFrame, subtitle, title);
    }
    // Reached only by a break; the message ends with the package:type/entry name from
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
