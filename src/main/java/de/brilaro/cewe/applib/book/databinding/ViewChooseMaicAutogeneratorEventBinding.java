/*
 * Wraps the root of the view_choose_maic_autogenerator_event layout. It stores that root both as
 * rootView and as maicEventChooseAutogeneratorEventList, so the two refer to one view. It does not
 * implement ViewBinding but offers the same getRoot, inflate and bind calls.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.book.R;

/** @noinspection ALL*/
public final class ViewChooseMaicAutogeneratorEventBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View maicEventChooseAutogeneratorEventList;

  private ViewChooseMaicAutogeneratorEventBinding(@NonNull View rootView,
      @NonNull View maicEventChooseAutogeneratorEventList) {
    this.rootView = rootView;
    this.maicEventChooseAutogeneratorEventList = maicEventChooseAutogeneratorEventList;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_choose_maic_autogenerator_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChooseMaicAutogeneratorEventBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at run time, so a null root is rejected here with a message
    // naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same view is passed for both fields because the list view is the layout root itself; no
    // child lookup or cast is done.
    return new ViewChooseMaicAutogeneratorEventBinding(rootView, rootView);
  }
}
