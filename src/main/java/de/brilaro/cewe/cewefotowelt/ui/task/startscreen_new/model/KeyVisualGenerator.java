package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.brilaro.core.concurrent.Interrupt;

/** Makes a key visual of the start screen: a drawable decoded to the size of its frame. */
public class KeyVisualGenerator {

   /** The key visual could not be made. */
   public static class DecodingException extends Exception {
      public DecodingException(final String message) {
         super(message);
      }
   }

   public static Bitmap generate(final Context context, final int drawable, final int width, final int height)
         throws DecodingException, InterruptedException {
      if (drawable == 0) {
         throw new DecodingException("no key visual in the resources");
      }
      Interrupt.check();
      final Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), drawable);
      if (decoded == null) {
         throw new DecodingException("key visual can not be decoded");
      }
      Interrupt.check();
      return Bitmap.createScaledBitmap(decoded, width, height, true);
   }
}
