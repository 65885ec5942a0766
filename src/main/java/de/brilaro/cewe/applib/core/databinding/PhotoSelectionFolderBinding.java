/*
 * Inflates or wraps the photo_selection_folder layout and exposes its image view and two text
 * views as typed fields, with the layout's MaskedFrameLayout as root. Callers either use one of
 * the two inflate overloads, which inflate and then delegate to bind, or pass an already inflated
 * view straight to bind. bind resolves each child by id in a fixed order and throws on the first
 * id it cannot find, so a binding it returns holds every view.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.uni_image.UniImage;

public final class PhotoSelectionFolderBinding implements ViewBinding {
  @NonNull
  private final MaskedFrameLayout rootView;

  @NonNull
  public final UniImage imageView;

  @NonNull
  public final TextView selectedCount;

  @NonNull
  public final TextView title;

  private PhotoSelectionFolderBinding(@NonNull MaskedFrameLayout rootView,
      @NonNull UniImage imageView, @NonNull TextView selectedCount, @NonNull TextView title) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.selectedCount = selectedCount;
    this.title = title;
  }

  @Override
  @NonNull
  public MaskedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoSelectionFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoSelectionFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching stays under the attachToParent flag below; passing
    // parent still lets the inflater build layout parameters for it, and attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.photo_selection_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoSelectionFolderBinding bind(@NonNull View rootView) {
    // id holds the id of the view that was not found when the block is left early.
    int id;
    // Leaving this labeled block with break skips the constructor and falls through to the throw
    // with id still naming the failed lookup; if only title is absent, id is R.id.title when the
    // block exits.
    missingId: {
      id = R.id.imageView;
      UniImage imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.selectedCount;
      TextView selectedCount = rootView.findViewById(id);
      if (selectedCount == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must itself be a MaskedFrameLayout, otherwise this cast throws ClassCastException
      // even after all three children were found.
      return new PhotoSelectionFolderBinding((MaskedFrameLayout) rootView, imageView,
          selectedCount, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
