/*
 * Placeholder shown while offline, inflated from a layout that holds a reload frame and a reload
 * icon. LocationFinderDialog registers the click listener, calls startReloading before its
 * reconnect check and stopReloading when the check finishes.
 */
package de.brilaro.cewe.applib.print.ui.task.store_picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.print.R;

public class ViewInstantPrintOffline extends FrameLayout
{
   private ImageView mButtonReload;
   private View mReloadFrame;

   public ViewInstantPrintOffline(final Context context)
   {
      super(context);
      LayoutInflater.from(getContext()).inflate(R.layout.instant_print_no_internet_error, this);
      mButtonReload = (ImageView) findViewById(R.id.button_reload);
      mReloadFrame = findViewById(R.id.reload_frame);
   }

   public void setReloadClickListener(View.OnClickListener listener)
   {
      mReloadFrame.setOnClickListener(listener);
      // Passing null hides the reload frame entirely; any listener makes it visible.
      mReloadFrame.setVisibility(listener == null ? GONE : VISIBLE);
   }


   public void startReloading()
   {
      Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_rotate);
      mButtonReload.startAnimation(rotation);
      mButtonReload.setEnabled(false);
   }

   public void stopReloading()
   {
      // The animation is cleared after a 500 ms delay, but the button is re-enabled immediately.
      main.runDelayed(
            () -> {
               mButtonReload.clearAnimation();
            },
            500
      );
      mButtonReload.setEnabled(true);
   }

}
