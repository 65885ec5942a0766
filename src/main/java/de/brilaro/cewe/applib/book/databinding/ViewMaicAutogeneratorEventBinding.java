/*
 * Binds the view_maic_autogenerator_event layout: a ConstraintLayout root whose five required
 * children (event, image frame, two shadow frames and title) become public fields. Both inflate
 * overloads end in bind. bind resolves the children one by one in a fixed order and stops at the
 * first missing one. It either returns a binding holding all six views or throws a
 * NullPointerException naming the id that failed.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.maic.views.ViewMaicEvent;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.view_shadow.ShadowFrame;

/** @noinspection ALL*/
public final class ViewMaicAutogeneratorEventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewMaicEvent event;

  @NonNull
  public final ViewFixedAspectRatio imageAspectRatioFrame;

  @NonNull
  public final ShadowFrame shadowFrame;

  /**
   * Typed as plain View, so callers get no widget-specific methods on it without a cast of their
   * own.
   */
  @NonNull
  public final View shadowFrame2;

  @NonNull
  public final TextView title;

  private ViewMaicAutogeneratorEventBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewMaicEvent event, @NonNull ViewFixedAspectRatio imageAspectRatioFrame,
      @NonNull ShadowFrame shadowFrame, @NonNull View shadowFrame2, @NonNull TextView title) {
    this.rootView = rootView;
    this.event = event;
    this.imageAspectRatioFrame = imageAspectRatioFrame;
    this.shadowFrame = shadowFrame;
    this.shadowFrame2 = shadowFrame2;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMaicAutogeneratorEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMaicAutogeneratorEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params without attachment. The root is added afterwards when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.view_maic_autogenerator_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMaicAutogeneratorEventBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order event, image_aspect_ratio_frame, shadow_frame, shadow_frame2,
    // title, and each one assigns id before searching. If event and the image frame are found but
    // shadow_frame is absent, the break leaves id at R.id.shadow_frame, the later lookups are
    // skipped, and the message names shadow_frame.
    missingId: {
      id = R.id.event;
      ViewMaicEvent event = rootView.findViewById(id);
      if (event == null) {
        break missingId;
      }

      id = R.id.image_aspect_ratio_frame;
      ViewFixedAspectRatio imageAspectRatioFrame = rootView.findViewById(id);
      if (imageAspectRatioFrame == null) {
        break missingId;
      }

      id = R.id.shadow_frame;
      ShadowFrame shadowFrame = rootView.findViewById(id);
      if (shadowFrame == null) {
        break missingId;
      }

      id = R.id.shadow_frame2;
      // findViewById returns the view as the declared type, so a mismatch between a child's layout
      // type and these fields would surface as a ClassCastException rather than as a null.
      View shadowFrame2 = rootView.findViewById(id);
      if (shadowFrame2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five children were found. The root must be a ConstraintLayout for
      // this cast to succeed.
      return new ViewMaicAutogeneratorEventBinding((ConstraintLayout) rootView, event,
          imageAspectRatioFrame, shadowFrame, shadowFrame2, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
