/*
 * Binds the maicevent_preview layout, whose root view is itself a ViewMaicEvent, and no children
 * are looked up. inflate produces the detached root, adds it to parent on request, and passes it
 * to bind. bind rejects null and casts the root, so getRoot hands back the typed ViewMaicEvent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.views.ViewMaicEvent;

public final class MaiceventPreviewBinding implements ViewBinding {
  @NonNull
  private final ViewMaicEvent rootView;

  private MaiceventPreviewBinding(@NonNull ViewMaicEvent rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ViewMaicEvent getRoot() {
    return rootView;
  }

  @NonNull
  public static MaiceventPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaiceventPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the ViewMaicEvent root itself, which bind needs for
    // its cast. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.maicevent_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaiceventPreviewBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this test raises the exception on null input.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a ViewMaicEvent fails here with ClassCastException.
    return new MaiceventPreviewBinding((ViewMaicEvent) rootView);
  }
}
