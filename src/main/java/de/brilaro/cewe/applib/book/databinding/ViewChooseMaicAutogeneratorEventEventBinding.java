/*
 * Binds the view_choose_maic_autogenerator_event_event layout, whose root is a
 * ViewMaicAutogeneratorEvent. bind performs no id lookups: it checks the root for null, casts it,
 * and stores that single object both as the root and as the public event field. The inflate
 * overloads create the view and pass it straight to bind.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib_book.views.ViewMaicAutogeneratorEvent;

/** @noinspection ALL*/
public final class ViewChooseMaicAutogeneratorEventEventBinding implements ViewBinding {
  @NonNull
  private final ViewMaicAutogeneratorEvent rootView;

  @NonNull
  public final ViewMaicAutogeneratorEvent event;

  private ViewChooseMaicAutogeneratorEventEventBinding(
      @NonNull ViewMaicAutogeneratorEvent rootView, @NonNull ViewMaicAutogeneratorEvent event) {
    this.rootView = rootView;
    this.event = event;
  }

  @Override
  @NonNull
  public ViewMaicAutogeneratorEvent getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventEventBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventEventBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only to create matching layout params. Attaching happens afterwards when
    // attachToParent is true, so a null parent with true fails at addView.
    View root = inflater.inflate(R.layout.view_choose_maic_autogenerator_event_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventEventBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly, since @NonNull is only a hint and the cast below would
    // otherwise pass a null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The event field and rootView are the same object. A root of any other type throws
    // ClassCastException here.
    ViewMaicAutogeneratorEvent event = (ViewMaicAutogeneratorEvent) rootView;
    return new ViewChooseMaicAutogeneratorEventEventBinding((ViewMaicAutogeneratorEvent) rootView, event);
  }
}
