/*
 * Binds the project_details_option_quantity row: a LinearLayout root with minus and plus
 * ImageViews, an option TextView and a separator. It shares the option_text and separator IDs and
 * field names with ProjectDetailsOptionBinding. Even so, the two classes have no common type
 * beyond ViewBinding, so code cannot treat them interchangeably without separate handling.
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
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ProjectDetailsOptionQuantityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView minusButton;

  @NonNull
  public final TextView optionText;

  @NonNull
  public final ImageView plusButton;

  @NonNull
  public final View separator;

  private ProjectDetailsOptionQuantityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView minusButton, @NonNull TextView optionText,
      @NonNull ImageView plusButton, @NonNull View separator) {
    this.rootView = rootView;
    this.minusButton = minusButton;
    this.optionText = optionText;
    this.plusButton = plusButton;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsOptionQuantityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not applied as layout params, so any
    // container it is added to later uses its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsOptionQuantityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps root as the row's LinearLayout rather than the parent, which the cast in bind
    // relies on.
    View root = inflater.inflate(R.layout.project_details_option_quantity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsOptionQuantityBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing ID is reported.
    int id;
    // Checks run in the order minus, text, plus, separator; a row lacking both plus_button and
    // separator reports only plus_button, the first miss.
    missingId: {
      id = R.id.minus_button;
      ImageView minusButton = rootView.findViewById(id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.option_text;
      TextView optionText = rootView.findViewById(id);
      if (optionText == null) {
        break missingId;
      }

      id = R.id.plus_button;
      ImageView plusButton = rootView.findViewById(id);
      if (plusButton == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after every child is found, so a wrong root type
      // shows up as ClassCastException.
      return new ProjectDetailsOptionQuantityBinding((LinearLayout) rootView, minusButton,
          optionText, plusButton, separator);
    }
    // getResourceName expands id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
