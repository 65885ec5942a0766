/*
 * Wraps one position row of the order-status table: a TableRow root holding three text views for
 * description, multiplicator and number. inflate builds the row from
 * R.layout.xtciorderstatus_position and hands it to bind. bind finds the three texts by id, then
 * casts the root and returns the binding, or throws a NullPointerException that names the first
 * missing id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

public final class XtciorderstatusPositionBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final AppCompatTextView xosPositionDescription;

  @NonNull
  public final AppCompatTextView xosPositionMultiplicator;

  @NonNull
  public final AppCompatTextView xosPositionNumber;

  /**
   * This is the same TableRow as rootView, exposed under a second name because bind fills both
   * from the root.
   */
  @NonNull
  public final TableRow xtciOrderContentInfo;

  private XtciorderstatusPositionBinding(@NonNull TableRow rootView,
      @NonNull AppCompatTextView xosPositionDescription,
      @NonNull AppCompatTextView xosPositionMultiplicator,
      @NonNull AppCompatTextView xosPositionNumber, @NonNull TableRow xtciOrderContentInfo) {
    this.rootView = rootView;
    this.xosPositionDescription = xosPositionDescription;
    this.xosPositionMultiplicator = xosPositionMultiplicator;
    this.xosPositionNumber = xosPositionNumber;
    this.xtciOrderContentInfo = xtciOrderContentInfo;
  }

  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static XtciorderstatusPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XtciorderstatusPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the table as parent gives the row that parent's layout params, while attaching stays
    // an explicit step below.
    View root = inflater.inflate(R.layout.xtciorderstatus_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XtciorderstatusPositionBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up id, so a missing view can be named in the error.
    int id;
    missingId: {
      // The three lookups run in this order; if description and number are both missing, only
      // xos_position_description appears in the error.
      id = R.id.xos_position_description;
      AppCompatTextView xosPositionDescription = rootView.findViewById(id);
      if (xosPositionDescription == null) {
        break missingId;
      }

      id = R.id.xos_position_multiplicator;
      AppCompatTextView xosPositionMultiplicator = rootView.findViewById(id);
      if (xosPositionMultiplicator == null) {
        break missingId;
      }

      id = R.id.xos_position_number;
      AppCompatTextView xosPositionNumber = rootView.findViewById(id);
      if (xosPositionNumber == null) {
        break missingId;
      }

      // This field needs no lookup because the root is cast directly. The cast runs only after all
      // three texts are found, and a root that is not a TableRow fails here with
      // ClassCastException.
      TableRow xtciOrderContentInfo = (TableRow) rootView;

      return new XtciorderstatusPositionBinding((TableRow) rootView, xosPositionDescription,
          xosPositionMultiplicator, xosPositionNumber, xtciOrderContentInfo);
    }
    // This line is reached only through a break; id holds the failing lookup's id, which
    // getResourceName turns into a full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
