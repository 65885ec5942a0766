/*
 * Binds the change-retailer layout. The layout holds a partner logo, name and country, a change
 * button, and paired info texts and LinearLayout containers for countries, payment methods and
 * shipment methods. bind looks up all nine children by their ids in field order and returns a
 * binding only when every lookup succeeds. The first absent view stops the search and raises a
 * NullPointerException that names it. The fields are final and public, so callers read the views
 * directly once the binding exists.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

public final class ChangeRetailerBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a TextView; the cast in bind accepts a TextView or any subclass at this id.
   */
  @NonNull
  public final TextView changeRetailerButton;

  /**
   * Held as a LinearLayout, so callers get the container itself. Nothing inside it is bound by
   * this class.
   */
  @NonNull
  public final LinearLayout countriesTable;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView partnerCountry;

  @NonNull
  public final TextView partnerName;

  @NonNull
  public final TextView payMethodsInfoText;

  @NonNull
  public final LinearLayout payMethodsTable;

  @NonNull
  public final TextView shipmentMethodsInfoText;

  @NonNull
  public final LinearLayout shipmentMethodsTable;

  @NonNull
  public static ChangeRetailerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeRetailerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching happens below, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.change_retailer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeRetailerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order, and each one records its id first. Example: if
    // changeRetailerButton, countriesTable and logo are found but partnerCountry is missing, the
    // break leaves id at R.id.partnerCountry, and partnerName and the later ids are never
    // searched.
    missingId: {
      id = R.id.changeRetailerButton;
      TextView changeRetailerButton = (TextView) rootView.findViewById(id);
      if (changeRetailerButton == null) {
        break missingId;
      }

      id = R.id.countriesTable;
      LinearLayout countriesTable = (LinearLayout) rootView.findViewById(id);
      if (countriesTable == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.partnerCountry;
      TextView partnerCountry = (TextView) rootView.findViewById(id);
      if (partnerCountry == null) {
        break missingId;
      }

      id = R.id.partnerName;
      TextView partnerName = (TextView) rootView.findViewById(id);
      if (partnerName == null) {
        break missingId;
      }

      id = R.id.payMethodsInfoText;
      TextView payMethodsInfoText = (TextView) rootView.findViewById(id);
      if (payMethodsInfoText == null) {
        break missingId;
      }

      id = R.id.payMethodsTable;
      LinearLayout payMethodsTable = (LinearLayout) rootView.findViewById(id);
      if (payMethodsTable == null) {
        break missingId;
      }

      id = R.id.shipmentMethodsInfoText;
      TextView shipmentMethodsInfoText = (TextView) rootView.findViewById(id);
      if (shipmentMethodsInfoText == null) {
        break missingId;
      }

      id = R.id.shipmentMethodsTable;
      LinearLayout shipmentMethodsTable = (LinearLayout) rootView.findViewById(id);
      if (shipmentMethodsTable == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all nine lookups succeed, so a root of another
      // type throws ClassCastException at this point rather than the missing-view error.
      return new ChangeRetailerBinding((LinearLayout) rootView, changeRetailerButton, countriesTable, logo, partnerCountry, partnerName, payMethodsInfoText, payMethodsTable, shipmentMethodsInfoText, shipmentMethodsTable);
    }
    // getResourceName resolves the recorded id to a package:type/entry name, so the message shows
    // a readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private ChangeRetailerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView changeRetailerButton, @NonNull LinearLayout countriesTable,
      @NonNull ImageView logo, @NonNull TextView partnerCountry, @NonNull TextView partnerName,
      @NonNull TextView payMethodsInfoText, @NonNull LinearLayout payMethodsTable,
      @NonNull TextView shipmentMethodsInfoText,
      @NonNull LinearLayout shipmentMethodsTable) {
    this.rootView = rootView;
    this.changeRetailerButton = changeRetailerButton;
    this.countriesTable = countriesTable;
    this.logo = logo;
    this.partnerCountry = partnerCountry;
    this.partnerName = partnerName;
    this.payMethodsInfoText = payMethodsInfoText;
    this.payMethodsTable = payMethodsTable;
    this.shipmentMethodsInfoText = shipmentMethodsInfoText;
    this.shipmentMethodsTable = shipmentMethodsTable;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }
}
