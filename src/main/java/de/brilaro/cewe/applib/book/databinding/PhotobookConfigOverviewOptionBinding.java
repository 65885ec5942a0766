/*
 * Binds the views of the photobook_config_overview_option layout to typed final fields so callers
 * reach them without repeated lookups. Both inflate overloads create the layout and pass its root
 * to bind, and bind can also be called on a view inflated elsewhere. bind finds each child by id,
 * throws on the first required one that is absent, and otherwise builds the holder. Eight child
 * views are exposed as fields and the root through getRoot; only previewImage may be null.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.book.R;

public final class PhotobookConfigOverviewOptionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout centerLayout;

  @NonNull
  public final AppCompatTextView configOptionChoice;

  @NonNull
  public final AppCompatTextView configOptionDescription;

  @NonNull
  public final AppCompatImageView configOptionForwardicon;

  @NonNull
  public final AppCompatTextView configOptionForwardtext;

  @NonNull
  public final AppCompatTextView configOptionName;

  /**
   * Null when the bound hierarchy has no view with the previewImage id; bind does not check it, so
   * callers must test this field before use.
   */
  @Nullable
  public final AppCompatImageView previewImage;

  @NonNull
  public final LinearLayout rightLayout;

  private PhotobookConfigOverviewOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout centerLayout, @NonNull AppCompatTextView configOptionChoice,
      @NonNull AppCompatTextView configOptionDescription,
      @NonNull AppCompatImageView configOptionForwardicon,
      @NonNull AppCompatTextView configOptionForwardtext, @NonNull AppCompatTextView configOptionName,
      @Nullable AppCompatImageView previewImage, @NonNull LinearLayout rightLayout) {
    this.rootView = rootView;
    this.centerLayout = centerLayout;
    this.configOptionChoice = configOptionChoice;
    this.configOptionDescription = configOptionDescription;
    this.configOptionForwardicon = configOptionForwardicon;
    this.configOptionForwardtext = configOptionForwardtext;
    this.configOptionName = configOptionName;
    this.previewImage = previewImage;
    this.rightLayout = rightLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookConfigOverviewOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params of the layout's top element are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookConfigOverviewOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it; attaching happens
    // separately below, so root is always the inflated top view and never the parent.
    View root = inflater.inflate(R.layout.photobook_config_overview_option, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookConfigOverviewOptionBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; id keeps the one that is missing.
    int id;
    missingId: {
      id = R.id.centerLayout;
      RelativeLayout centerLayout = rootView.findViewById(id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.config_option_choice;
      AppCompatTextView configOptionChoice = rootView.findViewById(id);
      if (configOptionChoice == null) {
        break missingId;
      }

      id = R.id.config_option_description;
      AppCompatTextView configOptionDescription = rootView.findViewById(id);
      if (configOptionDescription == null) {
        break missingId;
      }

      id = R.id.config_option_forwardicon;
      AppCompatImageView configOptionForwardicon = rootView.findViewById(id);
      if (configOptionForwardicon == null) {
        break missingId;
      }

      id = R.id.config_option_forwardtext;
      AppCompatTextView configOptionForwardtext = rootView.findViewById(id);
      if (configOptionForwardtext == null) {
        break missingId;
      }

      id = R.id.config_option_name;
      AppCompatTextView configOptionName = rootView.findViewById(id);
      if (configOptionName == null) {
        break missingId;
      }

      // This view is optional: id is not set and there is no null check, so its absence never
      // leads to the exception below.
      AppCompatImageView previewImage = rootView.findViewById(R.id.previewImage);

      id = R.id.rightLayout;
      LinearLayout rightLayout = rootView.findViewById(id);
      if (rightLayout == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type throws ClassCastException
      // here, after every lookup has passed.
      return new PhotobookConfigOverviewOptionBinding((ConstraintLayout) rootView, centerLayout,
          configOptionChoice, configOptionDescription, configOptionForwardicon,
          configOptionForwardtext, configOptionName, previewImage, rightLayout);
    }
    // Reached only through a break, with id holding the first missing required view. For example,
    // if config_option_choice is absent the search stops there, and only that name appears in the
    // message even when later views are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
