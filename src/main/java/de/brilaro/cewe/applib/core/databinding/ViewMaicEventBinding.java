/*
 * Holds typed references to the views of the view_maic_event layout, whose root must be a
 * MaskedFrameLayout. Callers either inflate the layout through one of the inflate overloads or
 * pass an already inflated root to bind. Both paths end in bind, which looks up each required
 * child by id and builds the instance through the private constructor. Once built, the instance
 * only exposes the views it found and keeps no other state.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.uni_image.UniImage;

public final class ViewMaicEventBinding {
  @NonNull
  private final MaskedFrameLayout rootView;

  @NonNull
  public final ViewFixedAspectRatio aspectFrame;

  @NonNull
  public final ImageView debugInfoButton;

  @NonNull
  public final UniImage image;

  @NonNull
  public final UniImage image2;

  @NonNull
  public final LinearLayout infoFrame;

  @NonNull
  public final TextView numMediaLine;

  @NonNull
  public final TextView title;

  private ViewMaicEventBinding(@NonNull MaskedFrameLayout rootView,
      @NonNull ViewFixedAspectRatio aspectFrame, @NonNull ImageView debugInfoButton,
      @NonNull UniImage image, @NonNull UniImage image2, @NonNull LinearLayout infoFrame,
      @NonNull TextView numMediaLine, @NonNull TextView title) {
    this.rootView = rootView;
    this.aspectFrame = aspectFrame;
    this.debugInfoButton = debugInfoButton;
    this.image = image;
    this.image2 = image2;
    this.infoFrame = infoFrame;
    this.numMediaLine = numMediaLine;
    this.title = title;
  }

  /**
   * Returns the same object as getRoot_2, widened to View, so callers that only need a View do not
   * depend on the root's concrete type.
   */
  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public MaskedFrameLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ViewMaicEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMaicEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false even when attachToParent is true, so parent
    // only supplies layout params; the root is added by addView afterwards. With attachToParent
    // true and a null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.view_maic_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMaicEventBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the missing one,
    // and the order of checks decides which id is reported. For example, if both image and title
    // are absent, the message names image.
    missingId: {
      id = R.id.aspect_frame;
      ViewFixedAspectRatio aspectFrame = rootView.findViewById(id);
      if (aspectFrame == null) {
        break missingId;
      }

      id = R.id.debugInfoButton;
      ImageView debugInfoButton = rootView.findViewById(id);
      if (debugInfoButton == null) {
        break missingId;
      }

      id = R.id.image;
      UniImage image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image2;
      UniImage image2 = rootView.findViewById(id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.info_frame;
      LinearLayout infoFrame = rootView.findViewById(id);
      if (infoFrame == null) {
        break missingId;
      }

      id = R.id.num_media_line;
      TextView numMediaLine = rootView.findViewById(id);
      if (numMediaLine == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast runs only after all seven children are found, and it throws ClassCastException if
      // the root is not a MaskedFrameLayout.
      return new ViewMaicEventBinding((MaskedFrameLayout) rootView, aspectFrame, debugInfoButton,
          image, image2, infoFrame, numMediaLine, title);
    }
    // getResourceName turns the numeric id into its full resource name, so the message is readable
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
