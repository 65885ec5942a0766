/*
 * Binds the photo_selection_root_entry layout: a CardView root holding a description text, an icon
 * background image, a UniImage and a title text. The inflate overloads inflate the layout and hand
 * the result to bind. bind looks up the four children by id in a fixed order and builds the
 * binding only when all are present; otherwise it throws an exception that names the first missing
 * id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.uni_image.UniImage;

public final class PhotoSelectionRootEntryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView iconBackground;

  @NonNull
  public final UniImage imageView;

  @NonNull
  public final TextView title;

  private PhotoSelectionRootEntryBinding(@NonNull CardView rootView, @NonNull TextView description,
      @NonNull ImageView iconBackground, @NonNull UniImage imageView, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.iconBackground = iconBackground;
    this.imageView = imageView;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoSelectionRootEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoSelectionRootEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails at addView, so callers that attach must pass a
    // parent.
    View root = inflater.inflate(R.layout.photo_selection_root_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoSelectionRootEntryBinding bind(@NonNull View rootView) {
    // id holds the id of the view that was not found when the block is left early.
    int id;
    // On break, id holds the lookup that failed; a layout lacking icon_background exits with id
    // set to R.id.icon_background, after description was already found.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon_background;
      ImageView iconBackground = rootView.findViewById(id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.imageView;
      UniImage imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must itself be a CardView, otherwise this cast throws ClassCastException even
      // though every child was found.
      return new PhotoSelectionRootEntryBinding((CardView) rootView, description, iconBackground,
          imageView, title);
    }
    // getResourceName turns the numeric id into its full resource name, so the message says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
