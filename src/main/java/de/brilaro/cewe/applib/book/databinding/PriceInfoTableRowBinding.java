/*
 * Binds one row of the price info table: bind finds the count, name and price text views under the
 * root TableRow and keeps them in final fields. The inflate overloads create the row from the
 * layout resource and hand it to bind, and only bind reaches the private constructor, so every
 * instance has all three views.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;

public final class PriceInfoTableRowBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView price;

  @NonNull
  public View getRoot() {
    return rootView;
  }

  private PriceInfoTableRowBinding(@NonNull TableRow rootView, @NonNull TextView count,
      @NonNull TextView name, @NonNull TextView price) {
    this.rootView = rootView;
    this.count = count;
    this.name = name;
    this.price = price;
  }

  @NonNull
  public TableRow getRootView() {
    return rootView;
  }

  @NonNull
  public static PriceInfoTableRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PriceInfoTableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is done next and needs a non-null
    // parent when the flag is true.
    View root = inflater.inflate(R.layout.price_info_table_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PriceInfoTableRowBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last ID looked up, so a break names the missing view; count is checked first,
    // so if count and price are both absent only count is reported.
    missingId: {
      id = R.id.count;
      TextView count = rootView.findViewById(id);
      if (count == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      // A root that is not a TableRow fails here with ClassCastException.
      return new PriceInfoTableRowBinding((TableRow) rootView, count, name, price);
    }
    // The message ends with the package:type/entry name that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
