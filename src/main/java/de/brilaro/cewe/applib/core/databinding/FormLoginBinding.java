/*
 * Binds the form_login layout with its header, email and password inputs, remember-me box,
 * buttons, footer and two scroll views. bind resolves eleven required views under the root in
 * field order and aborts on the first absent one with a NullPointerException naming it. The two
 * scaffold scroll views are looked up without a check and may be null, so their fields are
 * @Nullable. The root is kept as a plain View, so no cast constrains its type.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;

public final class FormLoginBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView advText;

  @NonNull
  public final TextInputWithHint email;

  @NonNull
  public final LinearLayout footerFrame;

  @NonNull
  public final TextView footerHeadline;

  @NonNull
  public final TextView forgotPassword;

  /**
   * Null when the layout in use has no full_scaffold_scrollview; test before use.
   */
  @Nullable
  public final ScrollView fullScaffoldScrollview;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout mainFrame;

  /**
   * Like fullScaffoldScrollview, it may be null because it comes from an unchecked lookup.
   */
  @Nullable
  public final ScrollView mainFrameScaffoldScrollview;

  @NonNull
  public final TextInputWithHint password;

  @NonNull
  public final TextView registerButton;

  @NonNull
  public final CheckBox rememeberme;

  private FormLoginBinding(@NonNull View rootView, @NonNull TextView advText,
      @NonNull TextInputWithHint email, @NonNull LinearLayout footerFrame,
      @NonNull TextView footerHeadline, @NonNull TextView forgotPassword,
      @Nullable ScrollView fullScaffoldScrollview, @NonNull TextView headerText,
      @NonNull Button loginButton, @NonNull LinearLayout mainFrame,
      @Nullable ScrollView mainFrameScaffoldScrollview, @NonNull TextInputWithHint password,
      @NonNull TextView registerButton, @NonNull CheckBox rememeberme) {
    this.rootView = rootView;
    this.advText = advText;
    this.email = email;
    this.footerFrame = footerFrame;
    this.footerHeadline = footerHeadline;
    this.forgotPassword = forgotPassword;
    this.fullScaffoldScrollview = fullScaffoldScrollview;
    this.headerText = headerText;
    this.loginButton = loginButton;
    this.mainFrame = mainFrame;
    this.mainFrameScaffoldScrollview = mainFrameScaffoldScrollview;
    this.password = password;
    this.registerButton = registerButton;
    this.rememeberme = rememeberme;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FormLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the layout's own root. Attaching afterwards through addView
    // keeps that root as the thing bound, whereas attaching here would return the parent instead.
    View root = inflater.inflate(R.layout.form_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing required view.
    int id;
    // Each required lookup sets id first. For example, if email and password are both absent, the
    // block breaks at email and only R.id.email is named.
    missingId: {
      id = R.id.adv_text;
      TextView advText = rootView.findViewById(id);
      if (advText == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputWithHint email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.footer_frame;
      LinearLayout footerFrame = rootView.findViewById(id);
      if (footerFrame == null) {
        break missingId;
      }

      id = R.id.footer_headline;
      TextView footerHeadline = rootView.findViewById(id);
      if (footerHeadline == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      TextView forgotPassword = rootView.findViewById(id);
      if (forgotPassword == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants.
      ScrollView fullScaffoldScrollview = rootView.findViewById(R.id.full_scaffold_scrollview);

      // id was not reassigned for the optional view, so a failure from here on still reports a
      // required resource; an absent scroll view never causes the throw.
      id = R.id.header_text;
      TextView headerText = rootView.findViewById(id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.main_frame;
      LinearLayout mainFrame = rootView.findViewById(id);
      if (mainFrame == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants.
      ScrollView mainFrameScaffoldScrollview =
          rootView.findViewById(R.id.main_frame_scaffold_scrollview);

      id = R.id.password;
      TextInputWithHint password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.register_button;
      TextView registerButton = rootView.findViewById(id);
      if (registerButton == null) {
        break missingId;
      }

      // Last required check; passing it means all eleven required views exist under the root.
      id = R.id.rememeberme;
      CheckBox rememeberme = rootView.findViewById(id);
      if (rememeberme == null) {
        break missingId;
      }

      // Optional scroll views are passed through as found, null included; rootView is stored
      // without a cast.
      return new FormLoginBinding(rootView, advText, email, footerFrame, footerHeadline,
          forgotPassword, fullScaffoldScrollview, headerText, loginButton, mainFrame,
          mainFrameScaffoldScrollview, password, registerButton, rememeberme);
    }
    // Only required views reach here, since the optional lookups never break out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
