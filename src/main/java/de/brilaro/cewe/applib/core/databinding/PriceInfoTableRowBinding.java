/*
 * Binds one price-table row layout, whose root is a TableRow holding three text views for count,
 * name and price. The inflate overloads build the row and pass it to bind. bind looks up the three
 * views in that order and throws a NullPointerException naming the first missing ID. Because bind
 * casts the root to TableRow, a root of another type fails with ClassCastException after all
 * lookups pass.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

// CHECKSTYLE-IGNORE-ALL
public final class PriceInfoTableRowBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView price;

  private PriceInfoTableRowBinding(@NonNull TableRow rootView, @NonNull TextView count,
      @NonNull TextView name, @NonNull TextView price) {
    this.rootView = rootView;
    this.count = count;
    this.name = name;
    this.price = price;
  }

  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static PriceInfoTableRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a table as parent gives the row layout parameters from it. With attachToParent true,
   * the parent must not be null.
   */
  @NonNull
  public static PriceInfoTableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.price_info_table_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PriceInfoTableRowBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and reports its ID below.
    int id;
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

      // Only reached when count, name and price were all found.
      return new PriceInfoTableRowBinding((TableRow) rootView, count, name, price);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
