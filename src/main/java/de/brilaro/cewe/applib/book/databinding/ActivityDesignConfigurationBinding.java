/*
 * Binds layout activity_design_configuration: a toolbar, itself wrapped by ActivityToolbarBinding,
 * and the FrameLayout fragmentViewContainer. Both are required, so bind throws a
 * NullPointerException naming the first id it cannot find.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;

public final class ActivityDesignConfigurationBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Unlike in AbsEditActivityBinding, the toolbar is required here and is never null.
   */
  @NonNull
  public final ActivityToolbarBinding actionBar;

  @NonNull
  public final FrameLayout fragmentViewContainer;

  private ActivityDesignConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActivityToolbarBinding actionBar,
      @NonNull FrameLayout fragmentViewContainer) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.fragmentViewContainer = fragmentViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDesignConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDesignConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the layout root is returned; it is added to parent afterwards
    // only when attachToParent is set, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_design_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDesignConfigurationBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup stores its id and breaks to the throw after this block.
    missingId: {
      View actionBar = rootView.findViewById(R.id.actionBar);
      if (actionBar == null) {
        id = R.id.actionBar;
        break missingId;
      }
      // The nested binding is created before the container lookup, so anything
      // ActivityToolbarBinding.bind throws comes first.
      ActivityToolbarBinding binding_actionBar = ActivityToolbarBinding.bind(actionBar);
      FrameLayout fragmentViewContainer = rootView.findViewById(R.id.fragmentViewContainer);
      if (fragmentViewContainer == null) {
        id = R.id.fragmentViewContainer;
        break missingId;
      }
      return new ActivityDesignConfigurationBinding((ConstraintLayout) rootView, binding_actionBar,
          fragmentViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
