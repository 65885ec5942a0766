/*
 * Binds view_progess: a progress bar, two texts and an optional graphic. bind tolerates a missing
 * order_success_graphic and leaves that field null. The other three views are required, and the
 * first absent one produces a NullPointerException naming its id. The root is kept as a plain
 * View, so any root type is accepted.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.cewe.applib.core.R;

public final class ViewProgessBinding {
  @NonNull
  private final View rootView;

  /**
   * The only nullable view in this binding; callers must check it before use, since bind stores
   * null when the layout lacks it.
   */
  @Nullable
  public final AppCompatImageView orderSuccessGraphic;

  @NonNull
  public final TextView productDescription;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressDescription;

  private ViewProgessBinding(@NonNull View rootView,
      @Nullable AppCompatImageView orderSuccessGraphic, @NonNull TextView productDescription,
      @NonNull ProgressBar progressBar, @NonNull TextView progressDescription) {
    this.rootView = rootView;
    this.orderSuccessGraphic = orderSuccessGraphic;
    this.productDescription = productDescription;
    this.progressBar = progressBar;
    this.progressDescription = progressDescription;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; with attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.view_progess, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgessBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The optional lookup does not assign id, because its absence never breaks out; id only ever
    // holds required ids.
    missingId: {
      // Optional view, may be absent from the layout.
      AppCompatImageView orderSuccessGraphic = rootView.findViewById(R.id.order_success_graphic);

      // Required views are checked in the order productDescription, progressBar,
      // progressDescription; the first absent one is named in the message.
      id = R.id.productDescription;
      TextView productDescription = rootView.findViewById(id);
      if (productDescription == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressDescription;
      TextView progressDescription = rootView.findViewById(id);
      if (progressDescription == null) {
        break missingId;
      }

      // The root is passed uncast, so unlike most bindings here there is no ClassCastException
      // path.
      return new ViewProgessBinding(rootView, orderSuccessGraphic, productDescription, progressBar,
          progressDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
