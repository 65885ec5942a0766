/*
 * Maps the photo_selection_file layout to typed fields: a RelativeLayout root with a TextView, a
 * UniImage and a SelectionIconView. The inflate methods create the tree and pass it to bind. bind
 * looks up the three children in turn and throws a NullPointerException naming the first missing
 * id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;
import de.brilaro.uni_image.UniImage;

public final class PhotoSelectionFileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field keeps the id's spelling, cheatCodeTV; bind looks it up under R.id.cheatCodeTV.
   */
  @NonNull
  public final TextView cheatCodeTV;

  @NonNull
  public final UniImage imageView;

  @NonNull
  public final SelectionIconView selectionIcon;

  private PhotoSelectionFileBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cheatCodeTV, @NonNull UniImage imageView,
      @NonNull SelectionIconView selectionIcon) {
    this.rootView = rootView;
    this.cheatCodeTV = cheatCodeTV;
    this.imageView = imageView;
    this.selectionIcon = selectionIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoSelectionFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoSelectionFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false; any parent only shapes the root's layout params until
    // addView runs below.
    View root = inflater.inflate(R.layout.photo_selection_file, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoSelectionFileBinding bind(@NonNull View rootView) {
    // Required child views are looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // Checked in the order cheatCodeTV, imageView, selectionIcon. If imageView is absent, the
      // message names imageView and selectionIcon is never looked up.
      id = R.id.cheatCodeTV;
      TextView cheatCodeTV = rootView.findViewById(id);
      if (cheatCodeTV == null) {
        break missingId;
      }

      id = R.id.imageView;
      UniImage imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.selectionIcon;
      SelectionIconView selectionIcon = rootView.findViewById(id);
      if (selectionIcon == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and throws a ClassCastException otherwise, after
      // all three children resolved.
      return new PhotoSelectionFileBinding((RelativeLayout) rootView, cheatCodeTV, imageView,
          selectionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
