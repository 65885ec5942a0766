/*
 * Binds the tile_product layout: a fixed aspect ratio root with a product image, a brand text
 * container and a title. inflate creates the layout and passes the root to bind. bind finds the
 * three children by id in a fixed order and stops at the first missing one, so a returned binding
 * never holds a null view.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;

public final class TileProductBinding {
  @NonNull
  private final ViewFixedAspectRatio rootView;

  @NonNull
  public final ViewResourceImage productImage;

  @NonNull
  public final FrameLayout productTileBrandText;

  @NonNull
  public final TextView productTitle;

  private TileProductBinding(@NonNull ViewFixedAspectRatio rootView,
      @NonNull ViewResourceImage productImage, @NonNull FrameLayout productTileBrandText,
      @NonNull TextView productTitle) {
    this.rootView = rootView;
    this.productImage = productImage;
    this.productTileBrandText = productTileBrandText;
    this.productTitle = productTitle;
  }

  @NonNull
  public ViewFixedAspectRatio getRoot() {
    return rootView;
  }

  @NonNull
  public static TileProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes layout params; attachToParent true with no
    // parent throws at addView.
    View root = inflater.inflate(R.layout.tile_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileProductBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    // Lookups run image, brand text, title, and id tracks the current one; if the image and brand
    // text exist but the title does not, the exception names product_title.
    missingId: {
      id = R.id.product_image;
      ViewResourceImage productImage = rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_tile_brand_text;
      FrameLayout productTileBrandText = rootView.findViewById(id);
      if (productTileBrandText == null) {
        break missingId;
      }

      id = R.id.product_title;
      TextView productTitle = rootView.findViewById(id);
      if (productTitle == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose top view is not a
      // ViewFixedAspectRatio throws a ClassCastException here.
      return new TileProductBinding((ViewFixedAspectRatio) rootView, productImage,
          productTileBrandText, productTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
