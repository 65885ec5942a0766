/*
 * Binds the additional shipping requirement layout, which has an info text, an input field, a next
 * button and a register text under a LinearLayout root. inflate creates the tree, and bind
 * resolves the four views in order. bind stops at the first absent id with a NullPointerException;
 * otherwise it keeps the views in final public fields.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

public final class CheckoutAdditionalShippingReqBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView additionalReqInfoText;

  /**
   * Declared with AppCompat types, so the view at each of these ids must be that AppCompat widget
   * or a subclass, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatEditText additionalReqInput;

  @NonNull
  public final AppCompatButton additionalReqNext;

  @NonNull
  public final AppCompatTextView additionalReqRegister;

  @NonNull
  public static CheckoutAdditionalShippingReqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckoutAdditionalShippingReqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives correct layout parameters. The manual
    // addView below then needs a non-null parent whenever attaching is requested.
    View root = inflater.inflate(R.layout.checkout_additional_shipping_req, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckoutAdditionalShippingReqBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, and a null result breaks to the error path. Example:
    // if the info text and input are found but additional_req_next is missing, id stays
    // R.id.additional_req_next and additional_req_register is never looked up.
    missingId: {
      id = R.id.additional_req_info_text;
      AppCompatTextView additionalReqInfoText = (AppCompatTextView) rootView.findViewById(id);
      if (additionalReqInfoText == null) {
        break missingId;
      }

      id = R.id.additional_req_input;
      AppCompatEditText additionalReqInput = (AppCompatEditText) rootView.findViewById(id);
      if (additionalReqInput == null) {
        break missingId;
      }

      id = R.id.additional_req_next;
      AppCompatButton additionalReqNext = (AppCompatButton) rootView.findViewById(id);
      if (additionalReqNext == null) {
        break missingId;
      }

      id = R.id.additional_req_register;
      AppCompatTextView additionalReqRegister = (AppCompatTextView) rootView.findViewById(id);
      if (additionalReqRegister == null) {
        break missingId;
      }

      return new CheckoutAdditionalShippingReqBinding((LinearLayout) rootView,
          additionalReqInfoText, additionalReqInput, additionalReqNext, additionalReqRegister);
    }
    // getResourceName turns the failed id into its package:type/entry name, which is appended to
    // the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private CheckoutAdditionalShippingReqBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView additionalReqInfoText,
      @NonNull AppCompatEditText additionalReqInput, @NonNull AppCompatButton additionalReqNext,
      @NonNull AppCompatTextView additionalReqRegister) {
    this.rootView = rootView;
    this.additionalReqInfoText = additionalReqInfoText;
    this.additionalReqInput = additionalReqInput;
    this.additionalReqNext = additionalReqNext;
    this.additionalReqRegister = additionalReqRegister;
  }

  /**
   * Returns the same object as getRootView, typed as View for callers that need only a plain view.
   */
  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }
}
