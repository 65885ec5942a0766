/*
 * Binds the item layout of a photo-count spinner adapter, which is a FrameLayout root holding one
 * text view. inflate builds the layout and hands its root to bind. bind succeeds only when the
 * text view is present; otherwise it throws with the missing id's resource name.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class SpinnerAdapterPhotocountItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView spinnerAdapterPhotocountItemText;

  private SpinnerAdapterPhotocountItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView spinnerAdapterPhotocountItemText) {
    this.rootView = rootView;
    this.spinnerAdapterPhotocountItemText = spinnerAdapterPhotocountItemText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerAdapterPhotocountItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout attributes on the XML root get no LayoutParams from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerAdapterPhotocountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_adapter_photocount_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerAdapterPhotocountItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor and landing on the throw
    // with id still set to that lookup.
    missingId: {
      id = R.id.spinner_adapter_photocount_item_text;
      TextView spinnerAdapterPhotocountItemText = rootView.findViewById(id);
      if (spinnerAdapterPhotocountItemText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout, for example when bind is given
      // a child view.
      return new SpinnerAdapterPhotocountItemBinding((FrameLayout) rootView,
          spinnerAdapterPhotocountItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
