/*
 * Binds the form_customercard layout: the customer-number input, the entry area, the explanation
 * text, a single RadioButton and its RadioGroup. bind resolves them in that fixed order under a
 * LinearLayout root. The first one absent ends the lookup with a NullPointerException naming it,
 * so nothing partial is ever returned. Both inflate overloads end in bind.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import de.brilaro.cewe.applib.core.R;

public final class FormCustomercardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as the Material TextInputLayout container. The customerNr id must sit on that container
   * in the layout, otherwise the typed lookup fails with ClassCastException.
   */
  @NonNull
  public final TextInputLayout customerNr;

  @NonNull
  public final LinearLayout enteringLayout;

  @NonNull
  public final TextView explanationView;

  /**
   * Bound on its own beside radioButtons. If the id occurs more than once, findViewById yields the
   * first match in a depth-first walk from the root.
   */
  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final RadioGroup radioButtons;

  private FormCustomercardBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout customerNr, @NonNull LinearLayout enteringLayout,
      @NonNull TextView explanationView, @NonNull RadioButton radioButton,
      @NonNull RadioGroup radioButtons) {
    this.rootView = rootView;
    this.customerNr = customerNr;
    this.enteringLayout = enteringLayout;
    this.explanationView = explanationView;
    this.radioButton = radioButton;
    this.radioButtons = radioButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormCustomercardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormCustomercardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent, if given, only supplies layout params for
    // the root.
    View root = inflater.inflate(R.layout.form_customercard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormCustomercardBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.customerNr;
      TextInputLayout customerNr = rootView.findViewById(id);
      if (customerNr == null) {
        break missingId;
      }

      id = R.id.entering_layout;
      LinearLayout enteringLayout = rootView.findViewById(id);
      if (enteringLayout == null) {
        break missingId;
      }

      id = R.id.explanation_view;
      TextView explanationView = rootView.findViewById(id);
      if (explanationView == null) {
        break missingId;
      }

      id = R.id.radioButton;
      RadioButton radioButton = rootView.findViewById(id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.radio_buttons;
      RadioGroup radioButtons = rootView.findViewById(id);
      if (radioButtons == null) {
        break missingId;
      }

      // The LinearLayout cast happens after all five lookups, so a missing view is reported before
      // a wrong root type would be.
      return new FormCustomercardBinding((LinearLayout) rootView, customerNr, enteringLayout,
          explanationView, radioButton, radioButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
