/*
 * Maps the password_strength_view layout to typed fields: a RelativeLayout root holding a
 * ProgressBar, a hint ImageView, a LinearLayout and three TextViews labelled weak, medium and
 * strong. Both inflate methods produce the tree and call bind. bind resolves six children by id in
 * declaration order and throws a NullPointerException naming the first one absent. Fields are
 * assigned once in the private constructor and never change.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class PasswordStrengthViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field keeps the spelling of its layout id, passswordStrengthBar; renaming either breaks
   * the lookup in bind.
   */
  @NonNull
  public final ProgressBar passswordStrengthBar;

  @NonNull
  public final ImageView passwordStrengthHintIcon;

  /**
   * A LinearLayout inside the root, found by its own id.
   */
  @NonNull
  public final LinearLayout passwordStrengthLayout;

  @NonNull
  public final TextView passwordStrengthMedium;

  @NonNull
  public final TextView passwordStrengthStrong;

  @NonNull
  public final TextView passwordStrengthWeak;

  private PasswordStrengthViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar passswordStrengthBar, @NonNull ImageView passwordStrengthHintIcon,
      @NonNull LinearLayout passwordStrengthLayout, @NonNull TextView passwordStrengthMedium,
      @NonNull TextView passwordStrengthStrong, @NonNull TextView passwordStrengthWeak) {
    this.rootView = rootView;
    this.passswordStrengthBar = passswordStrengthBar;
    this.passwordStrengthHintIcon = passwordStrengthHintIcon;
    this.passwordStrengthLayout = passwordStrengthLayout;
    this.passwordStrengthMedium = passwordStrengthMedium;
    this.passwordStrengthStrong = passwordStrengthStrong;
    this.passwordStrengthWeak = passwordStrengthWeak;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordStrengthViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordStrengthViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; any parent only supplies layout params until addView runs.
    View root = inflater.inflate(R.layout.password_strength_view, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordStrengthViewBinding bind(@NonNull View rootView) {
    // Required child views are looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // Lookup order is bar, hint icon, layout, medium, strong, weak. For example, if
      // passwordStrengthLayout is absent, the bar and icon were found, the error names
      // passwordStrengthLayout, and the three TextViews are never looked up.
      id = R.id.passswordStrengthBar;
      ProgressBar passswordStrengthBar = rootView.findViewById(id);
      if (passswordStrengthBar == null) {
        break missingId;
      }

      id = R.id.passwordStrengthHintIcon;
      ImageView passwordStrengthHintIcon = rootView.findViewById(id);
      if (passwordStrengthHintIcon == null) {
        break missingId;
      }

      id = R.id.passwordStrengthLayout;
      LinearLayout passwordStrengthLayout = rootView.findViewById(id);
      if (passwordStrengthLayout == null) {
        break missingId;
      }

      id = R.id.passwordStrengthMedium;
      TextView passwordStrengthMedium = rootView.findViewById(id);
      if (passwordStrengthMedium == null) {
        break missingId;
      }

      id = R.id.passwordStrengthStrong;
      TextView passwordStrengthStrong = rootView.findViewById(id);
      if (passwordStrengthStrong == null) {
        break missingId;
      }

      // Last of the six lookups; reaching the constructor means every child id resolved.
      id = R.id.passwordStrengthWeak;
      TextView passwordStrengthWeak = rootView.findViewById(id);
      if (passwordStrengthWeak == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root and throws a ClassCastException otherwise, even when
      // all six children were found.
      return new PasswordStrengthViewBinding((RelativeLayout) rootView, passswordStrengthBar,
          passwordStrengthHintIcon, passwordStrengthLayout, passwordStrengthMedium,
          passwordStrengthStrong, passwordStrengthWeak);
    }
    // id is whichever value was assigned just before the break, so the message always names the
    // single lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
