/*
 * Binds the item layout of a design-styles spinner adapter, which is a FrameLayout root with one
 * title TextView. Both inflate overloads end in bind. bind fetches the title by id and builds the
 * holder only when the title exists, so every instance has non-null fields.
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

public final class SpinnerAdapterDesignStylesItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView spinnerAdapterDesignStylesItemTitle;

  private SpinnerAdapterDesignStylesItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView spinnerAdapterDesignStylesItemTitle) {
    this.rootView = rootView;
    this.spinnerAdapterDesignStylesItemTitle = spinnerAdapterDesignStylesItemTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerAdapterDesignStylesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerAdapterDesignStylesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater size the root. The false flag makes it return the layout's
    // own root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.spinner_adapter_design_styles_item, parent, false);
    // When true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerAdapterDesignStylesItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.spinner_adapter_design_styles_item_title;
      TextView spinnerAdapterDesignStylesItemTitle = rootView.findViewById(id);
      if (spinnerAdapterDesignStylesItemTitle == null) {
        break missingId;
      }

      return new SpinnerAdapterDesignStylesItemBinding((FrameLayout) rootView,
          spinnerAdapterDesignStylesItemTitle);
    }
    // Only a break reaches this point, so id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
