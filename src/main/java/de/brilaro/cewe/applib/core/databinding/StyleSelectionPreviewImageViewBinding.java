/*
 * Wraps the style_selection_preview_image_view layout, whose root is a UniImage that is also
 * exposed as imageView. inflate creates the view, and bind null-checks and casts it, so getRoot
 * and imageView return the same object.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.uni_image.UniImage;

public final class StyleSelectionPreviewImageViewBinding implements ViewBinding {
  @NonNull
  private final UniImage rootView;

  @NonNull
  public final UniImage imageView;

  private StyleSelectionPreviewImageViewBinding(@NonNull UniImage rootView,
      @NonNull UniImage imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public UniImage getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSelectionPreviewImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleSelectionPreviewImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent supplies layout params only; attaching is done below if requested.
    View root = inflater.inflate(R.layout.style_selection_preview_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSelectionPreviewImageViewBinding bind(@NonNull View rootView) {
    // Casting null would not fail, so this check keeps both fields from ending up null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a UniImage.
    UniImage imageView = (UniImage) rootView;

    return new StyleSelectionPreviewImageViewBinding((UniImage) rootView, imageView);
  }
}
