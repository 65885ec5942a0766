/*
 * Binds the image_text_button layout: a button, a picture and a text, all AppCompat widgets, under
 * a RelativeLayout root. Either inflate overload inflates detached, optionally adds the root to
 * the parent, then calls bind. bind resolves the three children in order and throws naming the
 * first missing id. Callers reach the parts through the public final fields and the whole widget
 * through getRoot.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ImageTextButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton imageTextButtonButton;

  @NonNull
  public final AppCompatImageView imageTextButtonPicture;

  @NonNull
  public final AppCompatTextView imageTextButtonText;

  private ImageTextButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton imageTextButtonButton,
      @NonNull AppCompatImageView imageTextButtonPicture,
      @NonNull AppCompatTextView imageTextButtonText) {
    this.rootView = rootView;
    this.imageTextButtonButton = imageTextButtonButton;
    this.imageTextButtonPicture = imageTextButtonPicture;
    this.imageTextButtonText = imageTextButtonText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageTextButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the RelativeLayout root and not the parent.
    // The parent, when non-null, only provides layout params.
    View root = inflater.inflate(R.layout.image_text_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextButtonBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // The layout ids use underscores while the fields are camel case, so searching the XML for a
      // field name such as imageTextButtonButton finds nothing.
      id = R.id.image_text_button_button;
      // Assigning the result to AppCompatButton casts it, so a plain view carrying this id fails
      // with ClassCastException rather than the missing-view exception.
      AppCompatButton imageTextButtonButton = rootView.findViewById(id);
      if (imageTextButtonButton == null) {
        break missingId;
      }

      id = R.id.image_text_button_picture;
      AppCompatImageView imageTextButtonPicture = rootView.findViewById(id);
      if (imageTextButtonPicture == null) {
        break missingId;
      }

      id = R.id.image_text_button_text;
      AppCompatTextView imageTextButtonText = rootView.findViewById(id);
      if (imageTextButtonText == null) {
        break missingId;
      }

      // The root has to be a RelativeLayout; a different root type throws here after all three
      // children were found.
      return new ImageTextButtonBinding((RelativeLayout) rootView, imageTextButtonButton,
          imageTextButtonPicture, imageTextButtonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
