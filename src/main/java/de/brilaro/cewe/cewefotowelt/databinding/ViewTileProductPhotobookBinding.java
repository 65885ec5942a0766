/*
 * Binds the five child views of the view_tile_product_photobook layout, whose root must be a
 * RelativeLayout, to typed fields. The inflate methods inflate the layout and hand its root to
 * bind, which looks up each child by ID and throws with the resource name of the first one
 * missing. All five children are required, so a finished binding never holds a null field.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.utils.ClipFrame;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;

public final class ViewTileProductPhotobookBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, so getRoot returns it without a cast at the call site.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewResourceImage image;

  @NonNull
  public final ImageView keyVisual;

  @NonNull
  public final ClipFrame keyVisualFrame;

  @NonNull
  public final FrameLayout productTileBrandText;

  @NonNull
  public final TextView productTitle;

  private ViewTileProductPhotobookBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewResourceImage image, @NonNull ImageView keyVisual,
      @NonNull ClipFrame keyVisualFrame, @NonNull FrameLayout productTileBrandText,
      @NonNull TextView productTitle) {
    this.rootView = rootView;
    this.image = image;
    this.keyVisual = keyVisual;
    this.keyVisualFrame = keyVisualFrame;
    this.productTileBrandText = productTileBrandText;
    this.productTitle = productTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTileProductPhotobookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTileProductPhotobookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout's own root is returned instead of the parent;
    // it is added to parent only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_tile_product_photobook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTileProductPhotobookBinding bind(@NonNull View rootView) {
    // Keeps the last ID tried; after a break from the block below it identifies the missing view
    // for the message.
    int id;
    missingId: {
      id = R.id.image;
      ViewResourceImage image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.key_visual;
      ImageView keyVisual = rootView.findViewById(id);
      if (keyVisual == null) {
        break missingId;
      }

      id = R.id.key_visual_frame;
      ClipFrame keyVisualFrame = rootView.findViewById(id);
      if (keyVisualFrame == null) {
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

      // The cast throws ClassCastException if bind is given a root that is not a RelativeLayout,
      // even when all five children exist.
      return new ViewTileProductPhotobookBinding((RelativeLayout) rootView, image, keyVisual,
          keyVisualFrame, productTileBrandText, productTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
