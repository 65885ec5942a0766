/*
 * Wraps the my_account_change_password layout. It holds a save button, three TextInputWithHint
 * fields for the current, new and repeated password, and a ViewPasswordStrength view. Inflation
 * always goes through bind, which resolves the five ids one after another. The binding is built
 * only when every lookup returns a view; otherwise a NullPointerException names the first missing
 * id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.form.ViewPasswordStrength;

public final class MyAccountChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ButtonWithLoadingIndicator btnSave;

  @NonNull
  public final TextInputWithHint edCurrentPw;

  @NonNull
  public final TextInputWithHint edNewPw;

  @NonNull
  public final TextInputWithHint edNewPwRepeat;

  /**
   * A custom view resolved like the inputs. The binding holds it but connects it to no other
   * field, so any link to edNewPw is up to the caller.
   */
  @NonNull
  public final ViewPasswordStrength pwStrength;

  /**
   * Only bind calls this, after all five views have been found.
   */
  private MyAccountChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull ButtonWithLoadingIndicator btnSave, @NonNull TextInputWithHint edCurrentPw,
      @NonNull TextInputWithHint edNewPw, @NonNull TextInputWithHint edNewPwRepeat,
      @NonNull ViewPasswordStrength pwStrength) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.edCurrentPw = edCurrentPw;
    this.edNewPw = edNewPw;
    this.edNewPwRepeat = edNewPwRepeat;
    this.pwStrength = pwStrength;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent to the inflater while keeping its attach flag false lets the root receive
    // parent's layout parameters before any addView. parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.my_account_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountChangePasswordBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the resource id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_save;
      ButtonWithLoadingIndicator btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      // ed_current_pw is the same id used by the change-email binding. Each binding searches only
      // its own root, so the two do not collide.
      id = R.id.ed_current_pw;
      TextInputWithHint edCurrentPw = rootView.findViewById(id);
      if (edCurrentPw == null) {
        break missingId;
      }

      id = R.id.ed_new_pw;
      TextInputWithHint edNewPw = rootView.findViewById(id);
      if (edNewPw == null) {
        break missingId;
      }

      id = R.id.ed_new_pw_repeat;
      TextInputWithHint edNewPwRepeat = rootView.findViewById(id);
      if (edNewPwRepeat == null) {
        break missingId;
      }

      id = R.id.pw_strength;
      ViewPasswordStrength pwStrength = rootView.findViewById(id);
      if (pwStrength == null) {
        break missingId;
      }

      // Casting the root here means a layout whose root is not a LinearLayout fails with
      // ClassCastException, even after all five views are found.
      return new MyAccountChangePasswordBinding((LinearLayout) rootView, btnSave, edCurrentPw,
          edNewPw, edNewPwRepeat, pwStrength);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
