/*
 * Binds the form_loyalty layout: the explanation text, two table rows with the program id and PIN
 * inputs, and a RadioButton with its RadioGroup. bind resolves the seven views in field order
 * beneath a LinearLayout root and throws a NullPointerException naming the first one absent. The
 * inflate overloads only create the tree and delegate to bind. The instance's fields are final and
 * keep the views it was built with.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class FormLoyaltyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView explanationView;

  @NonNull
  public final TableRow idRow;

  @NonNull
  public final EditText pin;

  @NonNull
  public final TableRow pinRow;

  @NonNull
  public final EditText programId;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final RadioGroup radioButtons;

  /**
   * Private, so a FormLoyaltyBinding exists only after bind has found all seven views.
   */
  private FormLoyaltyBinding(@NonNull LinearLayout rootView, @NonNull TextView explanationView,
      @NonNull TableRow idRow, @NonNull EditText pin, @NonNull TableRow pinRow,
      @NonNull EditText programId, @NonNull RadioButton radioButton,
      @NonNull RadioGroup radioButtons) {
    this.rootView = rootView;
    this.explanationView = explanationView;
    this.idRow = idRow;
    this.pin = pin;
    this.pinRow = pinRow;
    this.programId = programId;
    this.radioButton = radioButton;
    this.radioButtons = radioButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormLoyaltyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormLoyaltyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_loyalty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormLoyaltyBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // explanation_view and radioButton are also required by FormCustomercardBinding, so each of
      // the two layouts must declare them with the types its binding expects.
      id = R.id.explanation_view;
      TextView explanationView = rootView.findViewById(id);
      if (explanationView == null) {
        break missingId;
      }

      id = R.id.id_row;
      TableRow idRow = rootView.findViewById(id);
      if (idRow == null) {
        break missingId;
      }

      // pin is checked before pin_row, so a layout lacking both the PIN input and its row reports
      // R.id.pin.
      id = R.id.pin;
      EditText pin = rootView.findViewById(id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.pin_row;
      TableRow pinRow = rootView.findViewById(id);
      if (pinRow == null) {
        break missingId;
      }

      id = R.id.program_id;
      EditText programId = rootView.findViewById(id);
      if (programId == null) {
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

      // Argument order matches the constructor: idRow and pinRow are the rows, pin and programId
      // the inputs. Swapping a same-typed pair would still compile.
      return new FormLoyaltyBinding((LinearLayout) rootView, explanationView, idRow, pin, pinRow,
          programId, radioButton, radioButtons);
    }
    // Reached only through a break, with id naming the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
