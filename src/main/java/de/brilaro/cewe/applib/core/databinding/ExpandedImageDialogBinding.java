/*
 * Binds the expanded_image_dialog layout to typed references. An inflate overload builds the view
 * tree, bind finds the single ExpandedImageView under the root, and the object keeps both so
 * callers skip repeated lookups. The root must be a ConstraintLayout, and a missing child ends in
 * a NullPointerException that names its resource.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;

public final class ExpandedImageDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExpandedImageView expandedImageView;

  private ExpandedImageDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExpandedImageView expandedImageView) {
    this.rootView = rootView;
    this.expandedImageView = expandedImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandedImageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandedImageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // happens in the addView below, which throws a NullPointerException when attachToParent is
    // true but parent is null.
    View root = inflater.inflate(R.layout.expanded_image_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandedImageDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // A break leaves the block with id still holding the view that failed, so the code after it
    // can report that resource; success returns from inside the block.
    missingId: {
      id = R.id.expanded_image_view;
      ExpandedImageView expandedImageView = rootView.findViewById(id);
      if (expandedImageView == null) {
        break missingId;
      }

      // Only reached once the lookup succeeded; the cast throws ClassCastException if the layout's
      // root is not a ConstraintLayout.
      return new ExpandedImageDialogBinding((ConstraintLayout) rootView, expandedImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
