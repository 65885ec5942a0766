package de.brilaro.cewe.applib.core.drawables;

import android.content.Context;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Works around a bug in {@link CircularProgressDrawable}.
 * Fix it by overriding setAlpha at pause and resume the animation
 */
public class FixedCircularProgressDrawable extends CircularProgressDrawable
{
   /**
    * True while an animation has been requested but is held back because the drawable is
    * invisible.
    */
   private boolean mIsPaused = false;

   public FixedCircularProgressDrawable(Context context)
   {
      super(context);

      // set default
      setStyle(DEFAULT);
   }

   @Override
   public void start()
   {
      if(getAlpha() == 0)
      {
         // invisible: defer the start until the alpha is set again
         startPaused();
      }
      else
      {
         super.start();
      }
   }

   private void startPaused()
   {
      mIsPaused = true;
   }

   @Override
   public void stop()
   {
      super.stop();

      mIsPaused = false;
   }

   private boolean pauseAnimation()
   {
      if(isRunning())
      {
         stop();
         // The flag has to be set after stop(), because the overridden stop() clears it.
         mIsPaused = true;
         return true;
      }

      return false;
   }

   private boolean resumeAnimation()
   {
      if(!isRunning() && mIsPaused)
      {
         // start() runs while the flag is still set. Alpha is already non-zero here, so it calls
         // super.start(), and only after that is the flag cleared.
         start();
         mIsPaused = false;
         return true;
      }

      return false;
   }

   @Override
   public void setAlpha(int alpha)
   {
      super.setAlpha(alpha);

      // pause while invisible, resume when visible again
      if(alpha == 0)
      {
         pauseAnimation();
      }
      else
      {
         resumeAnimation();
      }
   }
}
