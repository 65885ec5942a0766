/*
 * Binds the bottom button bar layout, which has an info button with an icon and text and a next
 * button with an icon and two text variants, all inside a ConstraintLayout root. inflate builds
 * the tree, and bind resolves the seven child ids in a fixed order and fails at the first one not
 * found. The binding is constructed only after every lookup succeeds. The root also serves as
 * raisedButtonBar, so that field and getRootView return the same view.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.android.views.FittingTextView;
import de.brilaro.cewe.applib.core.R;

public final class ButtonNavigationBottomBarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout infoButton;

  @NonNull
  public final AppCompatImageView infoIcon;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ConstraintLayout nextButton;

  @NonNull
  public final ImageView nextButtonIcon;

  @NonNull
  public final FittingTextView nextButtonTextBig;

  @NonNull
  public final FittingTextView nextButtonTextSmall;

  /**
   * Same object as rootView. bind takes it from the root by cast rather than looking it up by id.
   */
  @NonNull
  public final ConstraintLayout raisedButtonBar;

  @NonNull
  public static ButtonNavigationBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonNavigationBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is done by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.button_navigation_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonNavigationBottomBarBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before it searches, and on the first null it breaks out of the block.
    // Example: if info_button, info_icon and info_text are found but next_button is missing, id is
    // R.id.next_button at the break and the exception names that view. The later ids are never
    // looked up.
    missingId: {
      id = R.id.info_button;
      ConstraintLayout infoButton = (ConstraintLayout) rootView.findViewById(id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.info_icon;
      AppCompatImageView infoIcon = (AppCompatImageView) rootView.findViewById(id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = (TextView) rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.next_button;
      ConstraintLayout nextButton = (ConstraintLayout) rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.next_button_icon;
      ImageView nextButtonIcon = (ImageView) rootView.findViewById(id);
      if (nextButtonIcon == null) {
        break missingId;
      }

      id = R.id.next_button_text_big;
      // Both text variants must be FittingTextView instances or subclasses at their ids; any other
      // type throws ClassCastException in these casts.
      FittingTextView nextButtonTextBig = (FittingTextView) rootView.findViewById(id);
      if (nextButtonTextBig == null) {
        break missingId;
      }

      id = R.id.next_button_text_small;
      FittingTextView nextButtonTextSmall = (FittingTextView) rootView.findViewById(id);
      if (nextButtonTextSmall == null) {
        break missingId;
      }

      // This field comes from the root by cast rather than findViewById, so it has no missing-view
      // check and cannot trigger the exception below.
      ConstraintLayout raisedButtonBar = (ConstraintLayout) rootView;

      return new ButtonNavigationBottomBarBinding((ConstraintLayout) rootView, infoButton,
          infoIcon, infoText, nextButton, nextButtonIcon, nextButtonTextBig, nextButtonTextSmall,
          raisedButtonBar);
    }
    // getResourceName turns the failed id into a readable package:type/entry name, and concat
    // appends it to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  private ButtonNavigationBottomBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout infoButton, @NonNull AppCompatImageView infoIcon,
      @NonNull TextView infoText, @NonNull ConstraintLayout nextButton,
      @NonNull ImageView nextButtonIcon, @NonNull FittingTextView nextButtonTextBig,
      @NonNull FittingTextView nextButtonTextSmall, @NonNull ConstraintLayout raisedButtonBar) {
    this.rootView = rootView;
    this.infoButton = infoButton;
    this.infoIcon = infoIcon;
    this.infoText = infoText;
    this.nextButton = nextButton;
    this.nextButtonIcon = nextButtonIcon;
    this.nextButtonTextBig = nextButtonTextBig;
    this.nextButtonTextSmall = nextButtonTextSmall;
    this.raisedButtonBar = raisedButtonBar;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }
}
