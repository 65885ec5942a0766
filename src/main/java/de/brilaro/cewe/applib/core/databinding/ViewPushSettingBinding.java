/*
 * Wraps the inflated push-setting layout and holds typed references to its root LinearLayoutCompat
 * and to three child views, so callers need not look them up again. Both inflate methods build the
 * view tree from R.layout.view_push_setting and pass it to bind, which finds each child by id and
 * returns a new binding. bind can also be called directly on a view that already exists. The
 * references are set once in the constructor and never change.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;

public final class ViewPushSettingBinding {

  @NonNull private final LinearLayoutCompat rootView;

  @NonNull public final LoadingFrame settingsCheckboxLoading;

  @NonNull public final AppCompatTextView settingsDeactivatedNote;

  @NonNull public final AppCompatTextView settingsName;

  private ViewPushSettingBinding(@NonNull LinearLayoutCompat rootView,
                                 @NonNull LoadingFrame settingsCheckboxLoading,
                                 @NonNull AppCompatTextView settingsDeactivatedNote,
                                 @NonNull AppCompatTextView settingsName) {
    this.rootView = rootView;
    this.settingsCheckboxLoading = settingsCheckboxLoading;
    this.settingsDeactivatedNote = settingsDeactivatedNote;
    this.settingsName = settingsName;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPushSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPushSettingBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets layout params that suit it.
    // Attaching is left to the addView call below, so a root is added at most once, and only when
    // asked.
    View root = inflater.inflate(R.layout.view_push_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPushSettingBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up id, so a missing view can be named in the error.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path after it, while
    // success returns from inside the block. So the code after the block runs only when a view is
    // missing.
    missingId: {
      id = R.id.settings_checkbox_loading;
      LoadingFrame settingsCheckboxLoading = rootView.findViewById(id);
      if (settingsCheckboxLoading == null) {
        break missingId;
      }

      id = R.id.settings_deactivated_note;
      AppCompatTextView settingsDeactivatedNote = rootView.findViewById(id);
      if (settingsDeactivatedNote == null) {
        break missingId;
      }

      id = R.id.settings_name;
      AppCompatTextView settingsName = rootView.findViewById(id);
      if (settingsName == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayoutCompat; any other root throws
      // ClassCastException instead of the missing-view error.
      return new ViewPushSettingBinding((LinearLayoutCompat) rootView, settingsCheckboxLoading,
          settingsDeactivatedNote, settingsName);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
