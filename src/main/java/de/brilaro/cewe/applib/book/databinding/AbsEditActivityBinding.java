/*
 * Holds typed references to the views of layout abs_edit_activity. inflate builds the view tree,
 * and bind looks up each child by id. actionBar, actionCorner and cancel may be absent and stay
 * null, while a missing bottomBar, content or loadingView makes bind throw a NullPointerException
 * naming that id's resource.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingView;
import de.brilaro.cewe.applib_book.activities.components.actionbar.ActionCorner;
import de.brilaro.cewe.applib_book.activities.components.bottombar.BottomBar;

public final class AbsEditActivityBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when no view with id actionBar exists; otherwise the view is itself wrapped by
   * ActivityToolbarBinding.
   */
  @Nullable
  public final ActivityToolbarBinding actionBar;

  @Nullable
  public final ActionCorner actionCorner;

  @NonNull
  public final BottomBar bottomBar;

  @Nullable
  public final AppCompatImageView cancel;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final LoadingView loadingView;

  private AbsEditActivityBinding(@NonNull ConstraintLayout rootView,
      @Nullable ActivityToolbarBinding actionBar, @Nullable ActionCorner actionCorner,
      @NonNull BottomBar bottomBar, @Nullable AppCompatImageView cancel,
      @NonNull FrameLayout content, @NonNull LoadingView loadingView) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionCorner = actionCorner;
    this.bottomBar = bottomBar;
    this.cancel = cancel;
    this.content = content;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AbsEditActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AbsEditActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root by hand when asked, so bind
    // receives the layout root rather than the parent; attachToParent true with a null parent
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.abs_edit_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AbsEditActivityBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a missing required view records its id and breaks out past the return to the
    // shared throw below.
    missingId: {
      View actionBar = rootView.findViewById(R.id.actionBar);
      ActivityToolbarBinding binding_actionBar;
      if (actionBar != null) {
        binding_actionBar = ActivityToolbarBinding.bind(actionBar);
      } else {
        binding_actionBar = null;
      }
      ActionCorner actionCorner = rootView.findViewById(R.id.actionCorner);
      BottomBar bottomBar = rootView.findViewById(R.id.bottomBar);
      // bottomBar is the first required check; the optional lookups above never break out.
      if (bottomBar == null) {
        id = R.id.bottomBar;
        break missingId;
      }
      AppCompatImageView cancel = rootView.findViewById(R.id.cancel);
      FrameLayout content = rootView.findViewById(R.id.content);
      if (content == null) {
        id = R.id.content;
        break missingId;
      }
      LoadingView loadingView = rootView.findViewById(R.id.loadingView);
      if (loadingView == null) {
        id = R.id.loadingView;
        break missingId;
      }
      // Casts the root, so binding a view that is not a ConstraintLayout fails with
      // ClassCastException.
      return new AbsEditActivityBinding((ConstraintLayout) rootView, binding_actionBar, actionCorner,
          bottomBar, cancel, content, loadingView);
    }
    // Converts the numeric id into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
