/*
 * Binds the item_and_cost layout: a RelativeLayout root with two TextViews and two FrameLayouts,
 * each found by id. Either inflate overload hands the new root to bind, which fills the public
 * fields that callers then use directly. The fields are final, so a binding always refers to the
 * views of one inflation.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class ItemAndCostBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemText;

  @NonNull
  public final FrameLayout leftFrame;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final FrameLayout rightFrame;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private ItemAndCostBinding(@NonNull RelativeLayout rootView, @NonNull TextView itemText,
      @NonNull FrameLayout leftFrame, @NonNull TextView priceText,
      @NonNull FrameLayout rightFrame) {
    this.rootView = rootView;
    this.itemText = itemText;
    this.leftFrame = leftFrame;
    this.priceText = priceText;
    this.rightFrame = rightFrame;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ItemAndCostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAndCostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_and_cost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAndCostBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run in a fixed order and stop at the first miss, and id then still holds that view's
    // id: if both item_text and price_text are absent, only item_text is named in the error.
    missingId: {
      id = R.id.item_text;
      TextView itemText = rootView.findViewById(id);
      if (itemText == null) {
        break missingId;
      }

      id = R.id.left_frame;
      FrameLayout leftFrame = rootView.findViewById(id);
      if (leftFrame == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = rootView.findViewById(id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.right_frame;
      FrameLayout rightFrame = rootView.findViewById(id);
      if (rightFrame == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root that is not a RelativeLayout
      // throws ClassCastException.
      return new ItemAndCostBinding((RelativeLayout) rootView, itemText, leftFrame, priceText,
          rightFrame);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, and
    // itself throws if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
