/*
 * Wraps the my_account_change_email layout. It holds a save button with a loading indicator, two
 * AppCompatTextView fields and three TextInputWithHint inputs inside a LinearLayout root. The two
 * inflate overloads create the tree and delegate to bind. bind resolves each id in declaration
 * order and builds the binding only when all six views are found; otherwise it throws a
 * NullPointerException naming the first missing resource.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;

public final class MyAccountChangeEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ButtonWithLoadingIndicator btnSave;

  @NonNull
  public final AppCompatTextView currentEmailHint;

  /**
   * Declared as an AppCompatTextView, unlike the other ed-prefixed fields, so it offers none of
   * the TextInputWithHint methods.
   */
  @NonNull
  public final AppCompatTextView edCurrentEmail;

  @NonNull
  public final TextInputWithHint edCurrentPw;

  @NonNull
  public final TextInputWithHint edEmail;

  @NonNull
  public final TextInputWithHint edEmailRepeat;

  /**
   * Reached only from bind, once all six views are non-null.
   */
  private MyAccountChangeEmailBinding(@NonNull LinearLayout rootView,
      @NonNull ButtonWithLoadingIndicator btnSave, @NonNull AppCompatTextView currentEmailHint,
      @NonNull AppCompatTextView edCurrentEmail, @NonNull TextInputWithHint edCurrentPw,
      @NonNull TextInputWithHint edEmail, @NonNull TextInputWithHint edEmailRepeat) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.currentEmailHint = currentEmailHint;
    this.edCurrentEmail = edCurrentEmail;
    this.edCurrentPw = edCurrentPw;
    this.edEmail = edEmail;
    this.edEmailRepeat = edEmailRepeat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because the root is added with addView.
    // Otherwise parent, if given, only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.my_account_change_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountChangeEmailBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the resource id of the first missing view.
    int id;
    missingId: {
      // btn_save is also looked up by other bindings in this package. The search is limited to
      // rootView's subtree, so a match elsewhere in the window is never used.
      id = R.id.btn_save;
      ButtonWithLoadingIndicator btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.current_email_hint;
      AppCompatTextView currentEmailHint = rootView.findViewById(id);
      if (currentEmailHint == null) {
        break missingId;
      }

      id = R.id.ed_current_email;
      AppCompatTextView edCurrentEmail = rootView.findViewById(id);
      if (edCurrentEmail == null) {
        break missingId;
      }

      id = R.id.ed_current_pw;
      TextInputWithHint edCurrentPw = rootView.findViewById(id);
      if (edCurrentPw == null) {
        break missingId;
      }

      id = R.id.ed_email;
      TextInputWithHint edEmail = rootView.findViewById(id);
      if (edEmail == null) {
        break missingId;
      }

      id = R.id.ed_email_repeat;
      TextInputWithHint edEmailRepeat = rootView.findViewById(id);
      if (edEmailRepeat == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other type throws
      // ClassCastException.
      return new MyAccountChangeEmailBinding((LinearLayout) rootView, btnSave, currentEmailHint,
          edCurrentEmail, edCurrentPw, edEmail, edEmailRepeat);
    }
    // With edEmail absent, for example, the first four lookups succeed and id is R.id.ed_email at
    // the break, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
