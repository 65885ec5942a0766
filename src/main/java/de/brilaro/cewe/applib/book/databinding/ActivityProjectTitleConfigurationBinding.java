/*
 * Binds layout activity_project_title_configuration: a toolbar wrapped in its own
 * ActivityToolbarBinding and a ViewProjectTitlePB with id projectView. Both are required. bind
 * checks actionBar before projectView and throws a NullPointerException naming the first absent
 * id.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.assistent.photobook.ViewProjectTitlePB;

public final class ActivityProjectTitleConfigurationBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Never null: bind fails rather than leaving the toolbar out.
   */
  @NonNull
  public final ActivityToolbarBinding actionBar;

  @NonNull
  public final ViewProjectTitlePB projectView;

  private ActivityProjectTitleConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActivityToolbarBinding actionBar, @NonNull ViewProjectTitlePB projectView) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.projectView = projectView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProjectTitleConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProjectTitleConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root is what bind receives; it is added to parent by hand
    // only when requested, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_project_title_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProjectTitleConfigurationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The toolbar is looked up as a plain View because it is handed to
      // ActivityToolbarBinding.bind rather than stored directly.
      View actionBar = rootView.findViewById(R.id.actionBar);
      if (actionBar == null) {
        id = R.id.actionBar;
        break missingId;
      }
      ActivityToolbarBinding binding_actionBar = ActivityToolbarBinding.bind(actionBar);
      ViewProjectTitlePB projectView = rootView.findViewById(R.id.projectView);
      if (projectView == null) {
        id = R.id.projectView;
        break missingId;
      }
      // Built only after both checks pass, with the root cast to ConstraintLayout.
      return new ActivityProjectTitleConfigurationBinding((ConstraintLayout) rootView,
          binding_actionBar, projectView);
    }
    // id holds whichever required view was missing first, turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
