/*
 * Binds the view_order_success_push_setting layout: a LinearLayout root with a description text, a
 * Material switch and a note text. Both inflate overloads inflate the layout detached and hand the
 * root to bind. bind checks the three ids in order and either returns a binding holding all of
 * them or throws, naming the first absent one.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

import de.brilaro.cewe.applib.core.R;

public final class ViewOrderSuccessPushSettingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView orderSuccessPushDescription;

  @NonNull
  public final SwitchMaterial pushEnabledSwitch;

  @NonNull
  public final TextView settingsDeactivatedNote;

  private ViewOrderSuccessPushSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView orderSuccessPushDescription, @NonNull SwitchMaterial pushEnabledSwitch,
      @NonNull TextView settingsDeactivatedNote) {
    this.rootView = rootView;
    this.orderSuccessPushDescription = orderSuccessPushDescription;
    this.pushEnabledSwitch = pushEnabledSwitch;
    this.settingsDeactivatedNote = settingsDeactivatedNote;
  }

  @NonNull
  public View getRoot() {
    // Same instance as getRoot_2, widened to View.
    return getRoot_2();
  }

  @NonNull
  public LinearLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static ViewOrderSuccessPushSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOrderSuccessPushSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; attachToParent only controls the later addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_order_success_push_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOrderSuccessPushSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Checks run in the order description, switch, note. If the switch and the note are both
    // missing, the message names push_enabled_switch, because id is overwritten only by lookups
    // that were reached.
    missingId: {
      id = R.id.order_success_push_description;
      TextView orderSuccessPushDescription = rootView.findViewById(id);
      if (orderSuccessPushDescription == null) {
        break missingId;
      }

      id = R.id.push_enabled_switch;
      SwitchMaterial pushEnabledSwitch = rootView.findViewById(id);
      if (pushEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.settings_deactivated_note;
      TextView settingsDeactivatedNote = rootView.findViewById(id);
      if (settingsDeactivatedNote == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a LinearLayout is reported only after
      // all three children were found.
      return new ViewOrderSuccessPushSettingBinding((LinearLayout) rootView,
          orderSuccessPushDescription, pushEnabledSwitch, settingsDeactivatedNote);
    }
    // The message carries the full resource name of the missing id, resolved through the root's
    // Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
