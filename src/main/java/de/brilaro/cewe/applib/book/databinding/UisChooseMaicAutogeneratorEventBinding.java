/*
 * Binds the uis_choose_maic_autogenerator_event layout, whose root is itself a
 * ViewChooseMaicAutogeneratorEvent and which has no child lookups. bind casts the given root once
 * and stores that same object both as the root and as the public chooseMaicAutogeneratorEventView
 * field, so the two fields refer to one view.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.views.ViewChooseMaicAutogeneratorEvent;

/** @noinspection ALL*/
public final class UisChooseMaicAutogeneratorEventBinding implements ViewBinding {
  @NonNull
  private final ViewChooseMaicAutogeneratorEvent rootView;

  @NonNull
  public final ViewChooseMaicAutogeneratorEvent chooseMaicAutogeneratorEventView;

  private UisChooseMaicAutogeneratorEventBinding(@NonNull ViewChooseMaicAutogeneratorEvent rootView,
      @NonNull ViewChooseMaicAutogeneratorEvent chooseMaicAutogeneratorEventView) {
    this.rootView = rootView;
    this.chooseMaicAutogeneratorEventView = chooseMaicAutogeneratorEventView;
  }

  @Override
  @NonNull
  public ViewChooseMaicAutogeneratorEvent getRoot() {
    return rootView;
  }

  @NonNull
  public static UisChooseMaicAutogeneratorEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UisChooseMaicAutogeneratorEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only. The root is added afterwards when attachToParent is
    // true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.uis_choose_maic_autogenerator_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UisChooseMaicAutogeneratorEventBinding bind(@NonNull View rootView) {
    // @NonNull does not stop a null at run time. Without this check a null root would fail later
    // at the cast with a less specific error.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No findViewById call is made: the root view is the named view. If the root is not a
    // ViewChooseMaicAutogeneratorEvent, the cast throws ClassCastException.
    ViewChooseMaicAutogeneratorEvent chooseMaicAutogeneratorEventView = (ViewChooseMaicAutogeneratorEvent) rootView;
    return new UisChooseMaicAutogeneratorEventBinding((ViewChooseMaicAutogeneratorEvent) rootView, chooseMaicAutogeneratorEventView);
  }
}
