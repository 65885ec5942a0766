/*
 * Wraps the root view of the price_info_table_sum_separator layout and exposes no child views, so
 * each instance holds only that root. It does not implement ViewBinding, but it offers the same
 * getRoot, inflate and bind calls as the other bindings.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;

/** @noinspection ALL*/
public final class PriceInfoTableSumSeparatorBinding {
  private final View rootView;

  private PriceInfoTableSumSeparatorBinding(View rootView) {
    this.rootView = rootView;
  }

  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PriceInfoTableSumSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed with attach set to false, so the inflater uses it only to build layout
   * params. The root is added afterwards when attachToParent is true, which means a true flag with
   * a null parent fails at addView.
   */
  @NonNull
  public static PriceInfoTableSumSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.price_info_table_sum_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PriceInfoTableSumSeparatorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PriceInfoTableSumSeparatorBinding(rootView);
  }
}
