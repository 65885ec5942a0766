/*
 * Binds the project_check_preview layout, whose ConstraintLayout root holds a text view and an
 * image view. Besides the standalone inflate path, ProjectCheckBinding calls bind here on a child
 * view it has already found. This makes the class the wrapper for that embedded preview as well.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ProjectCheckPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView previewEditText;

  @NonNull
  public final ImageView previewImage;

  /**
   * Refers to the same object as rootView; bind fills both fields from one cast of the passed
   * view.
   */
  @NonNull
  public final ConstraintLayout previewLayout;

  private ProjectCheckPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView previewEditText, @NonNull ImageView previewImage,
      @NonNull ConstraintLayout previewLayout) {
    this.rootView = rootView;
    this.previewEditText = previewEditText;
    this.previewImage = previewImage;
    this.previewLayout = previewLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectCheckPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectCheckPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.project_check_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectCheckPreviewBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing ID is reported.
    int id;
    // Only the two children are searched by ID; the root itself is never looked up, so the
    // reported missing ID can only be one of those two.
    missingId: {
      id = R.id.preview_edit_text;
      TextView previewEditText = rootView.findViewById(id);
      if (previewEditText == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      // The root is used as previewLayout directly; if it is not a ConstraintLayout, this cast
      // throws ClassCastException.
      ConstraintLayout previewLayout = (ConstraintLayout) rootView;

      return new ProjectCheckPreviewBinding((ConstraintLayout) rootView, previewEditText,
          previewImage, previewLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
