/*
 * Binds the form_coupon layout, giving typed access to the select button, the coupon-code input
 * and the group holding it. bind checks bt_select, et_coupon_code and vg_coupon_code in that order
 * beneath a LinearLayout root and stops at the first absent one, whose resource name goes into a
 * NullPointerException. The inflate overloads create the tree and then delegate to bind.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;

public final class FormCouponBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btSelect;

  /**
   * The view under et_coupon_code must be a TextInputWithHint or a subclass; otherwise the typed
   * lookup in bind fails with ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final TextInputWithHint etCouponCode;

  @NonNull
  public final LinearLayout vgCouponCode;

  private FormCouponBinding(@NonNull LinearLayout rootView, @NonNull Button btSelect,
      @NonNull TextInputWithHint etCouponCode, @NonNull LinearLayout vgCouponCode) {
    this.rootView = rootView;
    this.btSelect = btSelect;
    this.etCouponCode = etCouponCode;
    this.vgCouponCode = vgCouponCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormCouponBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormCouponBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.bt_select;
      Button btSelect = rootView.findViewById(id);
      if (btSelect == null) {
        break missingId;
      }

      // Reached only after the button was found; if the input is also missing, the break leaves id
      // at R.id.et_coupon_code and the button is discarded.
      id = R.id.et_coupon_code;
      TextInputWithHint etCouponCode = rootView.findViewById(id);
      if (etCouponCode == null) {
        break missingId;
      }

      id = R.id.vg_coupon_code;
      LinearLayout vgCouponCode = rootView.findViewById(id);
      if (vgCouponCode == null) {
        break missingId;
      }

      return new FormCouponBinding((LinearLayout) rootView, btSelect, etCouponCode, vgCouponCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
