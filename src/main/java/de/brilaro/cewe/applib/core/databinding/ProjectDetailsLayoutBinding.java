/*
 * Binds the project_details_layout layout, exposing a ConstraintLayout, a UniImage and two
 * TextViews beneath a LinearLayoutCompat root. Both inflate overloads end in bind, which checks
 * the four IDs in order and casts the root last. UniImage is a custom view from the
 * de.brilaro.uni_image package, so the layout must declare that exact class under its ID for the
 * typed lookup to succeed.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.uni_image.UniImage;

public final class ProjectDetailsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ConstraintLayout optionsPreviewDetailsLayout;

  @NonNull
  public final UniImage optionsPreviewImage;

  @NonNull
  public final TextView optionsProjectDate;

  @NonNull
  public final TextView optionsProjectType;

  private ProjectDetailsLayoutBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout optionsPreviewDetailsLayout,
      @NonNull UniImage optionsPreviewImage, @NonNull TextView optionsProjectDate,
      @NonNull TextView optionsProjectType) {
    this.rootView = rootView;
    this.optionsPreviewDetailsLayout = optionsPreviewDetailsLayout;
    this.optionsPreviewImage = optionsPreviewImage;
    this.optionsProjectDate = optionsProjectDate;
    this.optionsProjectType = optionsProjectType;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so that root is the inflated LinearLayoutCompat itself, which
    // bind casts; attaching is done separately below.
    View root = inflater.inflate(R.layout.project_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing ID is reported.
    int id;
    // On any null lookup, control leaves this block with id set to the failing ID and reaches the
    // throw.
    missingId: {
      // The IDs here mix camel case and underscores; each R.id name must match the resource
      // exactly or this line does not compile.
      id = R.id.options_previewDetailsLayout;
      ConstraintLayout optionsPreviewDetailsLayout = rootView.findViewById(id);
      if (optionsPreviewDetailsLayout == null) {
        break missingId;
      }

      id = R.id.options_preview_image;
      // findViewById is generic, so this assignment casts the result to UniImage; a view of
      // another type under this ID throws ClassCastException here instead of being reported as
      // missing.
      UniImage optionsPreviewImage = rootView.findViewById(id);
      if (optionsPreviewImage == null) {
        break missingId;
      }

      id = R.id.options_projectDate;
      TextView optionsProjectDate = rootView.findViewById(id);
      if (optionsProjectDate == null) {
        break missingId;
      }

      id = R.id.options_projectType;
      TextView optionsProjectType = rootView.findViewById(id);
      if (optionsProjectType == null) {
        break missingId;
      }

      // The root is cast only after all four children are found, so a wrong root type surfaces as
      // ClassCastException, not as a missing view.
      return new ProjectDetailsLayoutBinding((LinearLayoutCompat) rootView,
          optionsPreviewDetailsLayout, optionsPreviewImage, optionsProjectDate, optionsProjectType);
    }
    // getResourceName turns the int ID into its package:type/entry name, so the message stays
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
