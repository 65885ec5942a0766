/*
 * Binds layout activity_settings_configuration and exposes the PhotobookConfigView with id
 * configView. bind throws a NullPointerException naming that id when the view is absent.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.assistent.config.PhotobookConfigView;

public final class ActivitySettingsConfigurationBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhotobookConfigView configView;

  private ActivitySettingsConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull PhotobookConfigView configView) {
    this.rootView = rootView;
    this.configView = configView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the layout root comes back; it is added to parent by
    // hand only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_settings_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsConfigurationBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: the single required lookup either reaches the return or breaks to the throw
    // below.
    missingId: {
      PhotobookConfigView configView = rootView.findViewById(R.id.configView);
      if (configView == null) {
        id = R.id.configView;
        break missingId;
      }
      // Root cast to ConstraintLayout; another root type throws ClassCastException.
      return new ActivitySettingsConfigurationBinding((ConstraintLayout) rootView, configView);
    }
    // Only reached through break; the id becomes a resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
