/*
 * Binds an information layout whose ScrollView root holds eight AppCompatTextViews. Two hold
 * validity bounds, three hold the issuer's common name, organization and organizational unit, and
 * three hold the matching values under the issuesTo names. inflate creates the layout and passes
 * its root to bind. bind fetches the eight views in declaration order and throws on the first one
 * that is missing. Only a complete layout produces a holder, so callers can set text on every
 * field without null checks; the holder itself never writes any text.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * Each public field is assigned once from the constructor argument of the same name. Adding a view
 * therefore means adding a field, a constructor parameter and a lookup in bind together.
 */
public final class SslInformationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatTextView sslInfoCommonValidNotAfter;

  @NonNull
  public final AppCompatTextView sslInfoCommonValidNotBefore;

  @NonNull
  public final AppCompatTextView sslInfoIssuedByCommonName;

  @NonNull
  public final AppCompatTextView sslInfoIssuedByOrganization;

  @NonNull
  public final AppCompatTextView sslInfoIssuedByOrganizationalUnit;

  @NonNull
  public final AppCompatTextView sslInfoIssuesToCommonName;

  @NonNull
  public final AppCompatTextView sslInfoIssuesToOrganization;

  @NonNull
  public final AppCompatTextView sslInfoIssuesToOrganizationalUnit;

  private SslInformationBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatTextView sslInfoCommonValidNotAfter,
      @NonNull AppCompatTextView sslInfoCommonValidNotBefore,
      @NonNull AppCompatTextView sslInfoIssuedByCommonName,
      @NonNull AppCompatTextView sslInfoIssuedByOrganization,
      @NonNull AppCompatTextView sslInfoIssuedByOrganizationalUnit,
      @NonNull AppCompatTextView sslInfoIssuesToCommonName,
      @NonNull AppCompatTextView sslInfoIssuesToOrganization,
      @NonNull AppCompatTextView sslInfoIssuesToOrganizationalUnit) {
    this.rootView = rootView;
    this.sslInfoCommonValidNotAfter = sslInfoCommonValidNotAfter;
    this.sslInfoCommonValidNotBefore = sslInfoCommonValidNotBefore;
    this.sslInfoIssuedByCommonName = sslInfoIssuedByCommonName;
    this.sslInfoIssuedByOrganization = sslInfoIssuedByOrganization;
    this.sslInfoIssuedByOrganizationalUnit = sslInfoIssuedByOrganizationalUnit;
    this.sslInfoIssuesToCommonName = sslInfoIssuesToCommonName;
    this.sslInfoIssuesToOrganization = sslInfoIssuesToOrganization;
    this.sslInfoIssuesToOrganizationalUnit = sslInfoIssuesToOrganizationalUnit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SslInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SslInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params because attach is false here. With attachToParent
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.ssl_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SslInformationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order the fields are declared, so when several views are absent the
    // message names the first. For example, if the issuer's organization and organizational unit
    // views are both missing, only the organization one is reported.
    missingId: {
      id = R.id.ssl_info_common_valid_not_after;
      AppCompatTextView sslInfoCommonValidNotAfter = rootView.findViewById(id);
      if (sslInfoCommonValidNotAfter == null) {
        break missingId;
      }

      id = R.id.ssl_info_common_valid_not_before;
      AppCompatTextView sslInfoCommonValidNotBefore = rootView.findViewById(id);
      if (sslInfoCommonValidNotBefore == null) {
        break missingId;
      }

      id = R.id.ssl_info_issued_by_common_name;
      AppCompatTextView sslInfoIssuedByCommonName = rootView.findViewById(id);
      if (sslInfoIssuedByCommonName == null) {
        break missingId;
      }

      id = R.id.ssl_info_issued_by_organization;
      AppCompatTextView sslInfoIssuedByOrganization = rootView.findViewById(id);
      if (sslInfoIssuedByOrganization == null) {
        break missingId;
      }

      id = R.id.ssl_info_issued_by_organizational_unit;
      AppCompatTextView sslInfoIssuedByOrganizationalUnit = rootView.findViewById(id);
      if (sslInfoIssuedByOrganizationalUnit == null) {
        break missingId;
      }

      id = R.id.ssl_info_issues_to_common_name;
      AppCompatTextView sslInfoIssuesToCommonName = rootView.findViewById(id);
      if (sslInfoIssuesToCommonName == null) {
        break missingId;
      }

      id = R.id.ssl_info_issues_to_organization;
      AppCompatTextView sslInfoIssuesToOrganization = rootView.findViewById(id);
      if (sslInfoIssuesToOrganization == null) {
        break missingId;
      }

      id = R.id.ssl_info_issues_to_organizational_unit;
      AppCompatTextView sslInfoIssuesToOrganizationalUnit = rootView.findViewById(id);
      if (sslInfoIssuesToOrganizationalUnit == null) {
        break missingId;
      }

      // The arguments are positional and all of one type, so swapping two of them would still
      // compile yet bind the wrong text views to the fields.
      return new SslInformationBinding((ScrollView) rootView, sslInfoCommonValidNotAfter,
          sslInfoCommonValidNotBefore, sslInfoIssuedByCommonName, sslInfoIssuedByOrganization,
          sslInfoIssuedByOrganizationalUnit, sslInfoIssuesToCommonName, sslInfoIssuesToOrganization,
          sslInfoIssuesToOrganizationalUnit);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception
    // message identifies the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
