/*
 * Wraps the my_account_change_newsletter layout. It gives typed access to a save button, three
 * CheckboxWithInfoButton entries, their LinearLayout container, a description text and a
 * SwitchCompat. bind does the work for both inflate overloads: it checks the seven ids in the
 * order of the fields and returns a binding only if all of them exist under the given root. A
 * missing id ends the search at once, so later views are not looked up, and the failure is
 * reported as a NullPointerException carrying the resource name.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.CheckboxWithInfoButton;

public final class MyAccountChangeNewsletterBinding implements ViewBinding {
  /**
   * Exposed through getRoot, whose covariant return type lets callers use it as a LinearLayout
   * directly.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ButtonWithLoadingIndicator btnSave;

  @NonNull
  public final CheckboxWithInfoButton cbNewsletter;

  @NonNull
  public final CheckboxWithInfoButton cbOrderRelatedStatusUpdates;

  @NonNull
  public final CheckboxWithInfoButton cbSurvey;

  /**
   * Found by id like the other children, so it is a separate view from the root even though both
   * are LinearLayouts.
   */
  @NonNull
  public final LinearLayout checkboxContainer;

  @NonNull
  public final TextView descriptionAdvertisingLock;

  @NonNull
  public final SwitchCompat switchAdvertisingLock;

  /**
   * Takes the views already resolved by bind and stores them unchanged; no view is created or
   * altered here.
   */
  private MyAccountChangeNewsletterBinding(@NonNull LinearLayout rootView,
      @NonNull ButtonWithLoadingIndicator btnSave, @NonNull CheckboxWithInfoButton cbNewsletter,
      @NonNull CheckboxWithInfoButton cbOrderRelatedStatusUpdates,
      @NonNull CheckboxWithInfoButton cbSurvey, @NonNull LinearLayout checkboxContainer,
      @NonNull TextView descriptionAdvertisingLock,
      @NonNull SwitchCompat switchAdvertisingLock) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.cbNewsletter = cbNewsletter;
    this.cbOrderRelatedStatusUpdates = cbOrderRelatedStatusUpdates;
    this.cbSurvey = cbSurvey;
    this.checkboxContainer = checkboxContainer;
    this.descriptionAdvertisingLock = descriptionAdvertisingLock;
    this.switchAdvertisingLock = switchAdvertisingLock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountChangeNewsletterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountChangeNewsletterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any attaching happens after inflation through addView, so the returned binding's root is
    // then a child of parent. parent must be non-null in that case.
    View root = inflater.inflate(R.layout.my_account_change_newsletter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountChangeNewsletterBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the resource id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_save;
      ButtonWithLoadingIndicator btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      // Each cb_ id is checked separately, so a layout that lacks even one checkbox fails here
      // even when the others are present.
      id = R.id.cb_newsletter;
      CheckboxWithInfoButton cbNewsletter = rootView.findViewById(id);
      if (cbNewsletter == null) {
        break missingId;
      }

      id = R.id.cb_order_related_status_updates;
      CheckboxWithInfoButton cbOrderRelatedStatusUpdates = rootView.findViewById(id);
      if (cbOrderRelatedStatusUpdates == null) {
        break missingId;
      }

      id = R.id.cb_survey;
      CheckboxWithInfoButton cbSurvey = rootView.findViewById(id);
      if (cbSurvey == null) {
        break missingId;
      }

      id = R.id.checkbox_container;
      LinearLayout checkboxContainer = rootView.findViewById(id);
      if (checkboxContainer == null) {
        break missingId;
      }

      id = R.id.description_advertising_lock;
      TextView descriptionAdvertisingLock = rootView.findViewById(id);
      if (descriptionAdvertisingLock == null) {
        break missingId;
      }

      id = R.id.switch_advertising_lock;
      SwitchCompat switchAdvertisingLock = rootView.findViewById(id);
      if (switchAdvertisingLock == null) {
        break missingId;
      }

      // Only reached after all seven checks pass, so every NonNull field is set.
      return new MyAccountChangeNewsletterBinding((LinearLayout) rootView, btnSave, cbNewsletter,
          cbOrderRelatedStatusUpdates, cbSurvey, checkboxContainer, descriptionAdvertisingLock,
          switchAdvertisingLock);
    }
    // getResourceName turns the int id into its package:id/name form, for example a name ending in
    // id/cb_survey when that checkbox is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
