/*
 * Gives typed access to one order history entry built from the order_history_entry layout. It
 * holds value and label text views for order number, date, status and price, a positions
 * container, a button layout, and reorder and tracking buttons. Entries come from inflate, which
 * passes the new root to bind, or from calling bind on a tree that already exists. Every child is
 * required, and bind checks them in alphabetical id order, stopping at the first absent one with a
 * NullPointerException that names it.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class OrderHistoryEntryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  
  @NonNull
  public final LinearLayout buttonLayout;
  
  @NonNull
  public final TextView date;
  
  @NonNull
  public final TextView dateLabel;
  
  @NonNull
  public final TextView orderNumber;
  
  @NonNull
  public final TextView orderNumberLabel;
  
  /**
   * bind checks only that this container exists, not what it holds; nothing here adds children to
   * it.
   */
  @NonNull
  public final LinearLayout positions;
  
  @NonNull
  public final TextView price;
  
  @NonNull
  public final TextView priceLabel;
  
  @NonNull
  public final Button reorder;
  
  @NonNull
  public final TextView status;
  
  @NonNull
  public final TextView statusLabel;
  
  @NonNull
  public final Button tracking;
  
  private OrderHistoryEntryBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout buttonLayout, @NonNull TextView date, @NonNull TextView dateLabel,
      @NonNull TextView orderNumber, @NonNull TextView orderNumberLabel,
      @NonNull LinearLayout positions, @NonNull TextView price, @NonNull TextView priceLabel,
      @NonNull Button reorder, @NonNull TextView status, @NonNull TextView statusLabel,
      @NonNull Button tracking) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.date = date;
    this.dateLabel = dateLabel;
    this.orderNumber = orderNumber;
    this.orderNumberLabel = orderNumberLabel;
    this.positions = positions;
    this.price = price;
    this.priceLabel = priceLabel;
    this.reorder = reorder;
    this.status = status;
    this.statusLabel = statusLabel;
    this.tracking = tracking;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderHistoryEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so that bind receives the entry's own FrameLayout root. When attachToParent
   * is true, the root is added to parent afterwards, which places it last among the parent's
   * children.
   */
  @NonNull
  public static OrderHistoryEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_history_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id first, so a break leaves the missing view's id behind for the message
   * built after the block.
   */
  @NonNull
  public static OrderHistoryEntryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = rootView.findViewById(id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      TextView dateLabel = rootView.findViewById(id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.orderNumber;
      TextView orderNumber = rootView.findViewById(id);
      if (orderNumber == null) {
        break missingId;
      }

      id = R.id.orderNumberLabel;
      TextView orderNumberLabel = rootView.findViewById(id);
      if (orderNumberLabel == null) {
        break missingId;
      }

      id = R.id.positions;
      LinearLayout positions = rootView.findViewById(id);
      if (positions == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.priceLabel;
      TextView priceLabel = rootView.findViewById(id);
      if (priceLabel == null) {
        break missingId;
      }

      // For example, if only reorder is absent, the eight earlier checks pass, id holds reorder's
      // value at the break, and the exception names reorder's resource.
      id = R.id.reorder;
      Button reorder = rootView.findViewById(id);
      if (reorder == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = rootView.findViewById(id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.tracking;
      Button tracking = rootView.findViewById(id);
      if (tracking == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all twelve lookups succeed. A wrong root type
      // therefore surfaces as a ClassCastException even when every child exists.
      return new OrderHistoryEntryBinding((FrameLayout) rootView, buttonLayout, date, dateLabel,
          orderNumber, orderNumberLabel, positions, price, priceLabel, reorder, status, statusLabel,
          tracking);
    }
    // getResourceName maps the stored id back to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
