/*
 * Wraps an inflated project_check layout in an object holding typed references to a footer view,
 * its description text, a next button, a pages ListView and a nested preview binding. Callers
 * either inflate the layout through one of the two inflate overloads or pass an existing view to
 * bind. Both routes end in bind, which resolves each child once, so later code reads fields
 * instead of calling findViewById again. The embedded preview is wrapped by
 * ProjectCheckPreviewBinding.bind, so a fault inside that sub-layout surfaces while this binding
 * is being built.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ProjectCheckBinding implements ViewBinding {
  /**
   * This is the view passed to bind, kept as a plain View with no cast, so any root type is
   * accepted here, unlike the other bindings.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View footer;

  @NonNull
  public final TextView footerDescription;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ListView pagesList;

  @NonNull
  public final ProjectCheckPreviewBinding previewLayout;

  private ProjectCheckBinding(@NonNull View rootView, @NonNull View footer,
      @NonNull TextView footerDescription, @NonNull Button nextButton,
      @NonNull ListView pagesList, @NonNull ProjectCheckPreviewBinding previewLayout) {
    this.rootView = rootView;
    this.footer = footer;
    this.footerDescription = footerDescription;
    this.nextButton = nextButton;
    this.pagesList = pagesList;
    this.previewLayout = previewLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params, and the
    // view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so root is the layout's own top view rather
    // than the parent, which is what bind expects; attaching, when asked for, is done by hand on
    // the next lines.
    View root = inflater.inflate(R.layout.project_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectCheckBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing ID is reported.
    int id;
    // A break out of this labeled block skips the return and lands on the throw below, with id
    // still holding the ID that was just tried.
    missingId: {
      id = R.id.footer;
      View footer = rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.footer_description;
      TextView footerDescription = rootView.findViewById(id);
      if (footerDescription == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pages_list;
      ListView pagesList = rootView.findViewById(id);
      if (pagesList == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      View previewLayout = rootView.findViewById(id);
      if (previewLayout == null) {
        break missingId;
      }
      // This casts the found view to ConstraintLayout and looks up its two children, so it can
      // still throw for a sub-view even though every ID at this level was found.
      ProjectCheckPreviewBinding binding_previewLayout = ProjectCheckPreviewBinding.bind(previewLayout);

      return new ProjectCheckBinding(rootView, footer, footerDescription,
          nextButton, pagesList, binding_previewLayout);
    }
    // getResourceName gives the full package:type/entry name of the ID, so the message names the
    // exact view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
