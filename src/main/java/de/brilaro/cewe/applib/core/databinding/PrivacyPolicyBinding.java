/*
 * Binds the privacy policy layout, a ScrollView root wrapping one text view. inflate builds the
 * layout and delegates to bind. bind looks up the text view by ID and, when it is absent, throws a
 * NullPointerException carrying its resource name. The root is cast to ScrollView, so bind accepts
 * only that root type.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

// CHECKSTYLE-IGNORE-ALL
public final class PrivacyPolicyBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView privacyPolicyText;

  private PrivacyPolicyBinding(@NonNull ScrollView rootView,
      @NonNull TextView privacyPolicyText) {
    this.rootView = rootView;
    this.privacyPolicyText = privacyPolicyText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the ScrollView root is what bind receives. A true attachToParent then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyPolicyBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and reports its ID below.
    int id;
    missingId: {
      id = R.id.privacyPolicyText;
      TextView privacyPolicyText = rootView.findViewById(id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      return new PrivacyPolicyBinding((ScrollView) rootView, privacyPolicyText);
    }
    // Reached only when the single lookup failed, so id always holds the text view's ID here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
