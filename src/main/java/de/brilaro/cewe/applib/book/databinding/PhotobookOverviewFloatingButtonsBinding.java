/*
 * Binds the floating-buttons layout by looking up the order image button and the price text under
 * the root and keeping them, with the root LinearLayout, in final fields. The inflate overloads
 * build the view tree from the layout resource and then pass it to bind, so every instance comes
 * from bind through the private constructor. A missing child makes bind throw instead of returning
 * a partial binding.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.cewe.applib.book.R;

public final class PhotobookOverviewFloatingButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView orderButton;

  @NonNull
  public final TextView priceText;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PhotobookOverviewFloatingButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView orderButton, @NonNull TextView priceText) {
    this.rootView = rootView;
    this.orderButton = orderButton;
    this.priceText = priceText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookOverviewFloatingButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookOverviewFloatingButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the parent only lends its layout
    // parameters, and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.photobook_overview_floating_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookOverviewFloatingButtonsBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up, so after a break it names the missing view; orderButton is
    // checked first, so if both are absent only orderButton is reported.
    int id;
    missingId: {
      id = R.id.orderButton;
      AppCompatImageView orderButton = rootView.findViewById(id);
      if (orderButton == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new PhotobookOverviewFloatingButtonsBinding((LinearLayout) rootView, orderButton,
          priceText);
    }
    // getResourceName returns the full package:type/entry name that the message ends with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
