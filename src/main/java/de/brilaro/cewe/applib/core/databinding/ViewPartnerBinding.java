/*
 * Binds view_partner. Unlike a detached inflate, the layout's contents are inflated straight into
 * a parent that the caller must supply, and that parent becomes the binding root. bind finds the
 * logo button and the two texts under whatever root it is given, and throws naming the first
 * missing id.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

import java.util.Objects;

public final class ViewPartnerBinding {
  /**
   * Typed as plain View and stored without a cast, so bind accepts a root of any view type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageButton imagePartnerLogo;

  @NonNull
  public final AppCompatTextView partnerChosenText;

  @NonNull
  public final AppCompatTextView partnerName;

  private ViewPartnerBinding(@NonNull View rootView,
      @NonNull AppCompatImageButton imagePartnerLogo,
      @NonNull AppCompatTextView partnerChosenText, @NonNull AppCompatTextView partnerName) {
    this.rootView = rootView;
    this.imagePartnerLogo = imagePartnerLogo;
    this.partnerChosenText = partnerChosenText;
    this.partnerName = partnerName;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPartnerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast, with the message "parent", before inflating, because both the inflation and the
    // following bind depend on parent.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root argument, inflate attaches the layout's views to parent. The returned
    // view is ignored, and bind searches from parent rather than from the newly inflated views.
    inflater.inflate(R.layout.view_partner, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPartnerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.image_partner_logo;
      AppCompatImageButton imagePartnerLogo = rootView.findViewById(id);
      if (imagePartnerLogo == null) {
        break missingId;
      }

      id = R.id.partner_chosen_text;
      AppCompatTextView partnerChosenText = rootView.findViewById(id);
      if (partnerChosenText == null) {
        break missingId;
      }

      id = R.id.partner_name;
      AppCompatTextView partnerName = rootView.findViewById(id);
      if (partnerName == null) {
        break missingId;
      }

      // No cast is needed, so the only failure here is a missing child id.
      return new ViewPartnerBinding(rootView, imagePartnerLogo, partnerChosenText, partnerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
