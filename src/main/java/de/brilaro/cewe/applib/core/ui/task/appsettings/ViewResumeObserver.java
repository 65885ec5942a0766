/*
 * Lifecycle observer that calls OnResumeListener.refresh on every ON_RESUME event, holding the
 * listener only weakly so a registered view can still be collected.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

public class ViewResumeObserver implements LifecycleEventObserver {
   /**
    * Weak, so the lifecycle that keeps this observer does not also keep the listener alive.
    */
   private WeakReference<OnResumeListener> mRef;

   public ViewResumeObserver(final OnResumeListener resumedListener) {
      mRef = new WeakReference<>(resumedListener);
   }

   @Override
   public void onStateChanged(@NonNull final LifecycleOwner source, @NonNull final Lifecycle.Event event) {
      OnResumeListener listener = mRef.get();
      // Once the listener has been collected, the observer removes itself on the next event,
      // whatever that event is.
      if(listener == null) {
         source.getLifecycle().removeObserver(this);
      } else {
         if(event == Lifecycle.Event.ON_RESUME) {
            listener.refresh();
         }
      }
   }

   public interface OnResumeListener {
      void refresh();
   }

}
