/*
 * Wraps the view_choose_maic_event layout, exposing its ConstraintLayout root and a single
 * RecyclerView. bind checks that the maic_event_choose_autogenerator_event_list id resolves under
 * the root. When it does not, bind throws a NullPointerException with that id's resource name.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.R;

public final class ViewChooseMaicEventBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView maicEventChooseAutogeneratorEventList;

  /**
   * Private; instances come only from bind, with a list it has already verified.
   */
  private ViewChooseMaicEventBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView maicEventChooseAutogeneratorEventList) {
    this.rootView = rootView;
    this.maicEventChooseAutogeneratorEventList = maicEventChooseAutogeneratorEventList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChooseMaicEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChooseMaicEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the layout root itself rather than the parent,
    // which is why it can be passed straight to bind.
    View root = inflater.inflate(R.layout.view_choose_maic_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChooseMaicEventBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.maic_event_choose_autogenerator_event_list;
      RecyclerView maicEventChooseAutogeneratorEventList = rootView.findViewById(id);
      if (maicEventChooseAutogeneratorEventList == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException after the
      // lookup succeeded.
      return new ViewChooseMaicEventBinding((ConstraintLayout) rootView,
          maicEventChooseAutogeneratorEventList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
