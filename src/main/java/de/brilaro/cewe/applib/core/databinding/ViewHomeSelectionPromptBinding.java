/*
 * Wraps the view_home_selection_prompt layout: a MaskedFrameLayout root with an AppCompatTextView
 * prompt_home_address and a LinearLayout prompt_home_address_frame. inflate optionally adds the
 * root to a parent and then calls bind. bind resolves the text first and the frame second, and
 * throws a NullPointerException naming whichever is missing first.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;

public final class ViewHomeSelectionPromptBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final MaskedFrameLayout rootView;

  @NonNull
  public final AppCompatTextView promptHomeAddress;

  @NonNull
  public final LinearLayout promptHomeAddressFrame;

  /**
   * Private; bind is the only caller and passes views it has already checked are non-null.
   */
  private ViewHomeSelectionPromptBinding(@NonNull MaskedFrameLayout rootView,
      @NonNull AppCompatTextView promptHomeAddress,
      @NonNull LinearLayout promptHomeAddressFrame) {
    this.rootView = rootView;
    this.promptHomeAddress = promptHomeAddress;
    this.promptHomeAddressFrame = promptHomeAddressFrame;
  }

  @Override
  @NonNull
  public MaskedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHomeSelectionPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHomeSelectionPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params for the root; the root is added to it only by
    // the addView call below.
    View root = inflater.inflate(R.layout.view_home_selection_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHomeSelectionPromptBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the text is missing, the frame is never looked up, and the message names
      // prompt_home_address even if the frame is missing too.
      id = R.id.prompt_home_address;
      AppCompatTextView promptHomeAddress = rootView.findViewById(id);
      if (promptHomeAddress == null) {
        break missingId;
      }

      id = R.id.prompt_home_address_frame;
      LinearLayout promptHomeAddressFrame = rootView.findViewById(id);
      if (promptHomeAddressFrame == null) {
        break missingId;
      }

      // The root must be a MaskedFrameLayout, or this cast throws ClassCastException.
      return new ViewHomeSelectionPromptBinding((MaskedFrameLayout) rootView, promptHomeAddress,
          promptHomeAddressFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
