/*
 * Gives typed access to the views of an advertisement panel: three images, a text view and a store
 * button. inflate builds the layout and passes its root to bind, and bind on its own adapts a root
 * inflated elsewhere. Lookups run logo, store button, teaser, teaser icon, then text. The first
 * one that finds nothing makes bind throw a NullPointerException naming that view's ID, so a
 * layout missing several views reports only the earliest. The root is cast to LinearLayout and
 * must be one.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

// CHECKSTYLE-IGNORE-ALL
public final class PhotomyneAdBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView photomyneLogo;

  @NonNull
  public final Button photomyneStoreButton;

  @NonNull
  public final ImageView photomyneTeaser;

  @NonNull
  public final ImageView photomyneTeaserIcon;

  @NonNull
  public final TextView photomyneText;

  private PhotomyneAdBinding(@NonNull LinearLayout rootView, @NonNull ImageView photomyneLogo,
      @NonNull Button photomyneStoreButton, @NonNull ImageView photomyneTeaser,
      @NonNull ImageView photomyneTeaserIcon, @NonNull TextView photomyneText) {
    this.rootView = rootView;
    this.photomyneLogo = photomyneLogo;
    this.photomyneStoreButton = photomyneStoreButton;
    this.photomyneTeaser = photomyneTeaser;
    this.photomyneTeaserIcon = photomyneTeaserIcon;
    this.photomyneText = photomyneText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotomyneAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. When it is false, parent may be null and
   * only shapes the root's layout parameters.
   */
  @NonNull
  public static PhotomyneAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the layout root itself, which bind needs.
    // Attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.photomyne_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotomyneAdBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and reports its ID below.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the ID that failed.
      // For example, if only the text view is absent, the first four lookups pass and id holds the
      // text view's ID when the block is left.
      id = R.id.photomyne_logo;
      ImageView photomyneLogo = rootView.findViewById(id);
      if (photomyneLogo == null) {
        break missingId;
      }

      id = R.id.photomyne_store_button;
      Button photomyneStoreButton = rootView.findViewById(id);
      if (photomyneStoreButton == null) {
        break missingId;
      }

      id = R.id.photomyne_teaser;
      ImageView photomyneTeaser = rootView.findViewById(id);
      if (photomyneTeaser == null) {
        break missingId;
      }

      id = R.id.photomyne_teaser_icon;
      ImageView photomyneTeaserIcon = rootView.findViewById(id);
      if (photomyneTeaserIcon == null) {
        break missingId;
      }

      id = R.id.photomyne_text;
      TextView photomyneText = rootView.findViewById(id);
      if (photomyneText == null) {
        break missingId;
      }

      return new PhotomyneAdBinding((LinearLayout) rootView, photomyneLogo, photomyneStoreButton,
          photomyneTeaser, photomyneTeaserIcon, photomyneText);
    }
    // Converts the numeric ID into its resource name so the exception message identifies the
    // missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
