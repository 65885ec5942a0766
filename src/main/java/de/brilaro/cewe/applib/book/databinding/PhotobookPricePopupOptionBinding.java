/*
 * Binds one price popup option row: bind finds the forward icon, the description, the option name
 * and the option value under the root RelativeLayout and keeps them in final fields. The inflate
 * overloads build the tree from the layout resource and hand it to bind, so every instance passes
 * through its checks. When a child is absent, bind throws a NullPointerException that names the
 * first missing view in lookup order.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;

public final class PhotobookPricePopupOptionBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field name follows the config_option_forwardicon ID that bind looks up.
   */
  @NonNull
  public final ImageView configOptionForwardicon;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView optionName;

  @NonNull
  public final TextView optionValue;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PhotobookPricePopupOptionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView configOptionForwardicon, @NonNull TextView description,
      @NonNull TextView optionName, @NonNull TextView optionValue) {
    this.rootView = rootView;
    this.configOptionForwardicon = configOptionForwardicon;
    this.description = description;
    this.optionName = optionName;
    this.optionValue = optionValue;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PhotobookPricePopupOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookPricePopupOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent only supplies layout parameters, and
    // addView below needs it non-null.
    View root = inflater.inflate(R.layout.photobook_price_popup_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookPricePopupOptionBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup; for example, if description is found but option_name
    // is not, id still holds R.id.option_name when the break reaches the throw.
    missingId: {
      id = R.id.config_option_forwardicon;
      ImageView configOptionForwardicon = rootView.findViewById(id);
      if (configOptionForwardicon == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.option_name;
      TextView optionName = rootView.findViewById(id);
      if (optionName == null) {
        break missingId;
      }

      id = R.id.option_value;
      TextView optionValue = rootView.findViewById(id);
      if (optionValue == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new PhotobookPricePopupOptionBinding((RelativeLayout) rootView, configOptionForwardicon,
          description, optionName, optionValue);
    }
    // getResourceName gives the package:type/entry name the message ends with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
