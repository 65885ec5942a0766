/*
 * Binds the form_forget_password layout: the email input, the group that holds it and a text view.
 * bind looks up ed_email and textView by id, while the group is the root itself, so groupEmail and
 * getRoot return the same LinearLayout. A missing looked-up view ends in a NullPointerException
 * naming it.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;

public final class FormForgetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputWithHint edEmail;

  @NonNull
  public final LinearLayout groupEmail;

  @NonNull
  public final TextView textView;

  private FormForgetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputWithHint edEmail, @NonNull LinearLayout groupEmail,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.edEmail = edEmail;
    this.groupEmail = groupEmail;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormForgetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.form_forget_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormForgetPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.ed_email;
      TextInputWithHint edEmail = rootView.findViewById(id);
      if (edEmail == null) {
        break missingId;
      }

      // No id lookup here: the root is reused as the group and cast to LinearLayout. A root of
      // another type throws ClassCastException at this step, before textView is checked.
      LinearLayout groupEmail = (LinearLayout) rootView;

      // id is reassigned only before real lookups, so a failure here reports R.id.textView, never
      // the group.
      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      return new FormForgetPasswordBinding((LinearLayout) rootView, edEmail, groupEmail, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
