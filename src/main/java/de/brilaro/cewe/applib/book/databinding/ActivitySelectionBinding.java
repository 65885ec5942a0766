/*
 * Binds layout activity_selection and exposes the FragmentView with id selection_fragment as field
 * selectionFragment. bind throws a NullPointerException naming that id if it is absent.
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
import de.brilaro.cewe.applib.core.ui.views.FragmentView;

public final class ActivitySelectionBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentView selectionFragment;

  private ActivitySelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentView selectionFragment) {
    this.rootView = rootView;
    this.selectionFragment = selectionFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the layout root is returned; it is added to parent afterwards
    // only when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The field name is camel case while the id in R stays selection_fragment.
      FragmentView selectionFragment = rootView.findViewById(R.id.selection_fragment);
      if (selectionFragment == null) {
        id = R.id.selection_fragment;
        break missingId;
      }
      return new ActivitySelectionBinding((ConstraintLayout) rootView, selectionFragment);
    }
    // Resolves the stored id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
