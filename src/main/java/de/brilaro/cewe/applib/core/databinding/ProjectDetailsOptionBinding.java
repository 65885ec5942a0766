/*
 * Binds one project_details_option row: a LinearLayout root holding a RelativeLayout button frame,
 * an info ImageView, an option TextView and a separator view. Both inflate overloads end in bind.
 * bind checks the four IDs in declaration order and builds the object only when all of them exist
 * and the root is a LinearLayout.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ProjectDetailsOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout buttonFrame;

  @NonNull
  public final ImageView infoButton;

  @NonNull
  public final TextView optionText;

  @NonNull
  public final View separator;

  private ProjectDetailsOptionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonFrame, @NonNull ImageView infoButton,
      @NonNull TextView optionText, @NonNull View separator) {
    this.rootView = rootView;
    this.buttonFrame = buttonFrame;
    this.infoButton = infoButton;
    this.optionText = optionText;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps root as the row's own LinearLayout; a parent passed here still supplies layout
    // params from the row's layout_ attributes.
    View root = inflater.inflate(R.layout.project_details_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsOptionBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing ID is reported.
    int id;
    // A break skips the return below, so the throw runs with id holding the first ID that could
    // not be found.
    missingId: {
      // Each lookup searches only rootView and its descendants, so the option_text and separator
      // IDs, which other layouts here also use, resolve to this row's own views.
      id = R.id.button_frame;
      RelativeLayout buttonFrame = rootView.findViewById(id);
      if (buttonFrame == null) {
        break missingId;
      }

      id = R.id.info_button;
      ImageView infoButton = rootView.findViewById(id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.option_text;
      TextView optionText = rootView.findViewById(id);
      if (optionText == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // The root cast comes last, after every lookup has succeeded; a non-LinearLayout root throws
      // ClassCastException at this point.
      return new ProjectDetailsOptionBinding((LinearLayout) rootView, buttonFrame, infoButton,
          optionText, separator);
    }
    // Reached only through a break; for example, a row lacking info_button reports that ID even if
    // option_text is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
