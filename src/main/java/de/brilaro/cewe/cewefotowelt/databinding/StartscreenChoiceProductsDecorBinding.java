/*
 * Wraps the views of the startscreen_choice_products_decor layout so callers reach them as typed
 * fields instead of repeated lookups. Both inflate overloads create the layout and pass its root
 * to bind, which also serves a view inflated elsewhere. bind looks up the four children once and
 * stores them in final fields, and getRoot returns the view they were all found under.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class StartscreenChoiceProductsDecorBinding {
  @NonNull
  private final View rootView;

  /**
   * Null when the layout in use has no client_area view; check it before use, as with both
   * customer care lines.
   */
  @Nullable
  public final LinearLayout clientArea;

  @Nullable
  public final TextView customerCareFirstLine;

  @Nullable
  public final TextView customerCareSecondLine;

  @NonNull
  public final ImageView image;

  private StartscreenChoiceProductsDecorBinding(@NonNull View rootView,
      @Nullable LinearLayout clientArea, @Nullable TextView customerCareFirstLine,
      @Nullable TextView customerCareSecondLine, @NonNull ImageView image) {
    this.rootView = rootView;
    this.clientArea = clientArea;
    this.customerCareFirstLine = customerCareFirstLine;
    this.customerCareSecondLine = customerCareSecondLine;
    this.image = image;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StartscreenChoiceProductsDecorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartscreenChoiceProductsDecorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // while leaving attachment to the next step, so attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.startscreen_choice_products_decor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartscreenChoiceProductsDecorBinding bind(@NonNull View rootView) {
    // Only the image is required; the other views may be absent from the layout.
    LinearLayout clientArea = rootView.findViewById(R.id.client_area);
    TextView customerCareFirstLine = rootView.findViewById(R.id.customer_care_first_line);
    TextView customerCareSecondLine = rootView.findViewById(R.id.customer_care_second_line);

    int id = R.id.image;
    ImageView image = rootView.findViewById(id);
    if (image == null) {
      // The message carries the full resource name of the missing id as resolved by
      // getResourceName.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new StartscreenChoiceProductsDecorBinding(rootView, clientArea, customerCareFirstLine,
        customerCareSecondLine, image);
  }
}
