/*
 * Binds the maic_event_detail_cell views, a UniImage and a SelectionIconView, found under a
 * container rather than under a root of their own. inflate adds the layout's views into the given
 * parent and then binds the parent. getRoot returns that container as a plain View. bind can also
 * be called on an existing view that holds both ids.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;
import de.brilaro.uni_image.UniImage;

import java.util.Objects;

public final class MaicEventDetailCellBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final UniImage imageView;

  @NonNull
  public final SelectionIconView selectionIcon;

  private MaicEventDetailCellBinding(@NonNull View rootView, @NonNull UniImage imageView,
      @NonNull SelectionIconView selectionIcon) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.selectionIcon = selectionIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MaicEventDetailCellBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the content to parent, and its result is ignored. bind
    // then searches the whole parent, so a matching id elsewhere in parent's subtree could be the
    // one found.
    inflater.inflate(R.layout.maic_event_detail_cell, parent);
    return bind(parent);
  }

  @NonNull
  public static MaicEventDetailCellBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      // The lookup order is imageView, then selectionIcon. With both missing, the message names
      // imageView.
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

      // The root is kept uncast, so any View type can serve as the container.
      return new MaicEventDetailCellBinding(rootView, imageView, selectionIcon);
    }
    // Converts the id of the first missing view to its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
