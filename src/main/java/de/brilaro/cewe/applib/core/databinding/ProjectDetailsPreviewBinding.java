/*
 * Binds project_details_preview, a RelativeLayout root whose one required child is the image_frame
 * FrameLayout. With only one child, bind uses a single null check instead of a chain of lookups,
 * then casts the root.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ProjectDetailsPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout imageFrame;

  private ProjectDetailsPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout imageFrame) {
    this.rootView = rootView;
    this.imageFrame = imageFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is the RelativeLayout itself and not the parent, which
    // bind then casts.
    View root = inflater.inflate(R.layout.project_details_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsPreviewBinding bind(@NonNull View rootView) {
    int id = R.id.image_frame;
    // The cast throws ClassCastException if the view under image_frame is not a FrameLayout; a
    // null result passes the cast unchanged and is caught just below.
    FrameLayout imageFrame = (FrameLayout) rootView.findViewById(id);
    if (imageFrame == null) {
      // getResourceName yields the package:type/entry name of image_frame for the exception text.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast only after the child check, so a missing frame is reported before any wrong
    // root type.
    return new ProjectDetailsPreviewBinding((RelativeLayout) rootView, imageFrame);
  }
}
