/*
 * Holds typed references to the views of the order_success_tile_information layout: a LinearLayout
 * root holding two headline and text pairs, one for a description and one for an order number.
 * Both inflate methods build the view tree and pass its root to bind. bind finds each child by id
 * and throws a NullPointerException naming the first id it cannot find. It can also wrap a tree
 * inflated elsewhere. Once construction succeeds, every reference is final and non-null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class OrderSuccessTileInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView vcsDescriptionHeadline;

  @NonNull
  public final TextView vcsDescriptionMailText;

  @NonNull
  public final TextView vcsOrderNumberHeadline;

  @NonNull
  public final TextView vcsOrderNumberText;

  /**
   * This is the same LinearLayout object as rootView, so this field and getRoot() return one view.
   */
  @NonNull
  public final LinearLayout vcsTileInformation;

  private OrderSuccessTileInformationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView vcsDescriptionHeadline, @NonNull TextView vcsDescriptionMailText,
      @NonNull TextView vcsOrderNumberHeadline, @NonNull TextView vcsOrderNumberText,
      @NonNull LinearLayout vcsTileInformation) {
    this.rootView = rootView;
    this.vcsDescriptionHeadline = vcsDescriptionHeadline;
    this.vcsDescriptionMailText = vcsDescriptionMailText;
    this.vcsOrderNumberHeadline = vcsOrderNumberHeadline;
    this.vcsOrderNumberText = vcsOrderNumberText;
    this.vcsTileInformation = vcsTileInformation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderSuccessTileInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned detached;
    // the caller adds it to a hierarchy later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderSuccessTileInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from the parent without adding it. The explicit addView below does the attaching, so bind
    // sees the same root object whichever way attachToParent is set.
    View root = inflater.inflate(R.layout.order_success_tile_information, parent, false);
    // attachToParent true with a null parent makes parent.addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderSuccessTileInformationBinding bind(@NonNull View rootView) {
    // Required child views are looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.vcs_description_headline;
      TextView vcsDescriptionHeadline = rootView.findViewById(id);
      if (vcsDescriptionHeadline == null) {
        break missingId;
      }

      id = R.id.vcs_description_mail_text;
      TextView vcsDescriptionMailText = rootView.findViewById(id);
      if (vcsDescriptionMailText == null) {
        break missingId;
      }

      id = R.id.vcs_order_number_headline;
      TextView vcsOrderNumberHeadline = rootView.findViewById(id);
      if (vcsOrderNumberHeadline == null) {
        break missingId;
      }

      id = R.id.vcs_order_number_text;
      TextView vcsOrderNumberText = rootView.findViewById(id);
      if (vcsOrderNumberText == null) {
        break missingId;
      }

      // The root doubles as the tile container. The cast throws a ClassCastException if the
      // layout's root is not a LinearLayout.
      LinearLayout vcsTileInformation = (LinearLayout) rootView;

      return new OrderSuccessTileInformationBinding((LinearLayout) rootView,
          vcsDescriptionHeadline, vcsDescriptionMailText, vcsOrderNumberHeadline, vcsOrderNumberText,
          vcsTileInformation);
    }
    // id still holds the value from the last assignment before the break, which is the failed
    // lookup. For example, if vcs_order_number_headline is absent, the first two lookups succeeded
    // and vcs_order_number_text was never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
