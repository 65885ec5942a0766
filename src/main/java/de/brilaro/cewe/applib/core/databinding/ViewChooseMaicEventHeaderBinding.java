/*
 * Wraps the view_choose_maic_event_header layout, whose root is a ViewFixedAspectRatio containing
 * one TextView with id text. bind resolves that TextView and builds the binding, or throws a
 * NullPointerException naming the id. Both inflate overloads route through bind.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;

public final class ViewChooseMaicEventHeaderBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ViewFixedAspectRatio rootView;

  @NonNull
  public final TextView text;

  private ViewChooseMaicEventHeaderBinding(@NonNull ViewFixedAspectRatio rootView,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public ViewFixedAspectRatio getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChooseMaicEventHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params from the root's XML attributes are not applied, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChooseMaicEventHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_choose_maic_event_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChooseMaicEventHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only one child is required; the root itself is cast below rather than looked up.
      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // A ClassCastException here means the view given to bind is not a ViewFixedAspectRatio.
      return new ViewChooseMaicEventHeaderBinding((ViewFixedAspectRatio) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
