/*
 * Binds layout activity_page_configuration, whose only referenced child is the
 * ViewAutoGenConfigurePages with id pageView. bind throws a NullPointerException naming that id
 * when it is absent.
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
import de.brilaro.cewe.applib_book.autogenerator.ViewAutoGenConfigurePages;

public final class ActivityPageConfigurationBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewAutoGenConfigurePages pageView;

  private ActivityPageConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewAutoGenConfigurePages pageView) {
    this.rootView = rootView;
    this.pageView = pageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPageConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPageConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the layout root comes back; it is added to parent by hand only
    // when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_page_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPageConfigurationBinding bind(@NonNull View rootView) {
    int id;
    // A missing pageView sets id and breaks out of this block, skipping the return.
    missingId: {
      ViewAutoGenConfigurePages pageView = rootView.findViewById(R.id.pageView);
      if (pageView == null) {
        id = R.id.pageView;
        break missingId;
      }
      return new ActivityPageConfigurationBinding((ConstraintLayout) rootView, pageView);
    }
    // The id is resolved to its resource name so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
