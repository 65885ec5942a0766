/*
 * Binds the photobook_assist_titlescreen layout, a ConstraintLayout root with book shade views, a
 * divider, an emoji-capable text input, a refinement selection container, a scroll view, a tap
 * hint and a ViewButtonNavigationBottomBar. The inflate overloads inflate the layout and pass the
 * root to bind. bind looks up ten children by id in a fixed order and takes pbAssistTitleLayout
 * from the root itself, so eleven fields plus the root are set. The first id that cannot be found
 * ends the lookups, and bind throws naming that id instead of returning a partly filled binding.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji.widget.EmojiAppCompatEditText;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;

public final class PhotobookAssistTitlescreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout child, separate from the root, which bind finds by its own id.
   */
  @NonNull
  public final ConstraintLayout pbAssistTitleBookShadeFull;

  /**
   * Typed only as View, so any widget type carrying this id passes bind.
   */
  @NonNull
  public final View pbAssistTitleBookShadeGap;

  @NonNull
  public final View pbAssistTitleBookShadeMain;

  @NonNull
  public final View pbAssistTitleBookShadeSide;

  /**
   * The bottom bar is looked up as a child here, whereas
   * PhotobookOverviewButtonNavigationBarBinding uses the same type as its root.
   */
  @NonNull
  public final ViewButtonNavigationBottomBar pbAssistTitleBottombar;

  @NonNull
  public final View pbAssistTitleDivider;

  /**
   * Declared as EmojiAppCompatEditText, so the view with this id must be that type or a subclass,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final EmojiAppCompatEditText pbAssistTitleInput;

  /**
   * The same object as rootView rather than a separate child: bind assigns the cast root here
   * instead of looking up an id.
   */
  @NonNull
  public final ConstraintLayout pbAssistTitleLayout;

  /**
   * A LinearLayout container bind finds by id; it holds no typed children in this binding.
   */
  @NonNull
  public final LinearLayout pbAssistTitleRefinementSelection;

  @NonNull
  public final ScrollView pbAssistTitleScroll;

  @NonNull
  public final AppCompatTextView pbAssistTitleTapHint;

  private PhotobookAssistTitlescreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout pbAssistTitleBookShadeFull, @NonNull View pbAssistTitleBookShadeGap,
      @NonNull View pbAssistTitleBookShadeMain, @NonNull View pbAssistTitleBookShadeSide,
      @NonNull ViewButtonNavigationBottomBar pbAssistTitleBottombar,
      @NonNull View pbAssistTitleDivider, @NonNull EmojiAppCompatEditText pbAssistTitleInput,
      @NonNull ConstraintLayout pbAssistTitleLayout,
      @NonNull LinearLayout pbAssistTitleRefinementSelection, @NonNull ScrollView pbAssistTitleScroll,
      @NonNull AppCompatTextView pbAssistTitleTapHint) {
    this.rootView = rootView;
    this.pbAssistTitleBookShadeFull = pbAssistTitleBookShadeFull;
    this.pbAssistTitleBookShadeGap = pbAssistTitleBookShadeGap;
    this.pbAssistTitleBookShadeMain = pbAssistTitleBookShadeMain;
    this.pbAssistTitleBookShadeSide = pbAssistTitleBookShadeSide;
    this.pbAssistTitleBottombar = pbAssistTitleBottombar;
    this.pbAssistTitleDivider = pbAssistTitleDivider;
    this.pbAssistTitleInput = pbAssistTitleInput;
    this.pbAssistTitleLayout = pbAssistTitleLayout;
    this.pbAssistTitleRefinementSelection = pbAssistTitleRefinementSelection;
    this.pbAssistTitleScroll = pbAssistTitleScroll;
    this.pbAssistTitleTapHint = pbAssistTitleTapHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookAssistTitlescreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated detached and without layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookAssistTitlescreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through the addView call below, and only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.photobook_assist_titlescreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookAssistTitlescreenBinding bind(@NonNull View rootView) {
    // id holds the id of the view that was not found when the block is left early.
    int id;
    // Lookups run in declaration order, so with several views absent the error names the earliest;
    // missing both the divider and the scroll view reports pb_assist_title_divider.
    missingId: {
      id = R.id.pb_assist_title_book_shade_full;
      ConstraintLayout pbAssistTitleBookShadeFull = rootView.findViewById(id);
      if (pbAssistTitleBookShadeFull == null) {
        break missingId;
      }

      id = R.id.pb_assist_title_book_shade_gap;
      View pbAssistTitleBookShadeGap = rootView.findViewById(id);
      if (pbAssistTitleBookShadeGap == null) {
        break missingId;
      }

      id = R.id.pb_assist_title_book_shade_main;
      View pbAssistTitleBookShadeMain = rootView.findViewById(id);
      if (pbAssistTitleBookShadeMain == null) {
        break missingId;
      }

      id = R.id.pb_assist_title_book_shade_side;
      View pbAssistTitleBookShadeSide = rootView.findViewById(id);
      if (pbAssistTitleBookShadeSide == null) {
        break missingId;
      }

      id = R.id.pb_assist_title_bottombar;
      ViewButtonNavigationBottomBar pbAssistTitleBottombar = rootView.findViewById(id);
      if (pbAssistTitleBottombar == null) {
        break missingId;
      }

      id = R.id.pb_assist_title_divider;
      View pbAssistTitleDivider = rootView.findViewById(id);
      if (pbAssistTitleDivider == null) {
        break missingId;
      }

      id = R.id.pb_assist_title_input;
      EmojiAppCompatEditText pbAssistTitleInput = rootView.findViewById(id);
      if (pbAssistTitleInput == null) {
        break missingId;
      }

      // No lookup happens here, so id keeps R.id.pb_assist_title_input; that cannot be misreported
      // because this step never breaks, and it throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout pbAssistTitleLayout = (ConstraintLayout) rootView;

      // From here id is set again before each lookup, so a later break still names the right view.
      id = R.id.pb_assist_title_refinement_selection;
      LinearLayout pbAssistTitleRefinementSelection = rootView.findViewById(id);
      if (pbAssistTitleRefinementSelection == null) {
        break missingId;
      }

      id = R.id.pb_assist_title_scroll;
      ScrollView pbAssistTitleScroll = rootView.findViewById(id);
      if (pbAssistTitleScroll == null) {
        break missingId;
      }

      id = R.id.pb_assist_title_tap_hint;
      AppCompatTextView pbAssistTitleTapHint = rootView.findViewById(id);
      if (pbAssistTitleTapHint == null) {
        break missingId;
      }

      // pbAssistTitleLayout and the root argument are the same instance cast twice.
      return new PhotobookAssistTitlescreenBinding((ConstraintLayout) rootView,
          pbAssistTitleBookShadeFull, pbAssistTitleBookShadeGap, pbAssistTitleBookShadeMain,
          pbAssistTitleBookShadeSide, pbAssistTitleBottombar, pbAssistTitleDivider, pbAssistTitleInput,
          pbAssistTitleLayout, pbAssistTitleRefinementSelection, pbAssistTitleScroll,
          pbAssistTitleTapHint);
    }
    // Reached only through one of the ten breaks above, with id naming the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
