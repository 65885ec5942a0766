package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;
import android.graphics.Bitmap;

/** A key visual of the start screen, found by its drawable's name. */
public class KeyVisual {
   private static final String ILLE = "key_visual_ille";

   private final String mName;

   private KeyVisual(final String name) {
      mName = name;
   }

   /** The illustration on the photo book tile (shown where bool/starscreen_show_ille is set). */
   public static KeyVisual getKeyVisualIlle(final Context context) {
      return new KeyVisual(ILLE);
   }

   public Bitmap loadBitmap(final Context context, final int width, final int height)
         throws KeyVisualGenerator.DecodingException, InterruptedException {
      final int drawable = context.getResources().getIdentifier(mName, "drawable", context.getPackageName());
      return KeyVisualGenerator.generate(context, drawable, width, height);
   }
}
