/*
 * Decodes bitmap resources in two ways. One reads only their pixel size; the other decodes an
 * image for a given configuration and brings it to the size a Scale computes. The second way first
 * reads the bounds, then decodes with the largest power-of-two subsampling that stays at or above
 * the target, and finally scales to the exact target.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Scale;

/** Decodes bitmap resources: their size alone, or the image scaled as a view needs it. */
public class ResourceBitmapLoader {
   private final Context mContext;

   public ResourceBitmapLoader(final Context context) {
      mContext = context;
   }

   public Dimension getBitmapDimensions(final int resource) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // Only the header is read and no pixels are allocated. If the resource cannot be decoded,
      // Android reports a width and height of -1.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(mContext.getResources(), resource, options);
      return new Dimension(options.outWidth, options.outHeight);
   }

   /**
    * Decodes the resource for the given configuration, subsampled as far as the scale allows and
    * then scaled to the size the scale gives.
    */
   public Bitmap decodeBitmap(final Configuration configuration, final int resource, final Scale scale) {
      // A context built for the given configuration picks the resource variant, such as a density
      // or other qualifier, that matches this configuration instead of the current one.
      final Resources resources = mContext.createConfigurationContext(configuration).getResources();
      final BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(resources, resource, bounds);
      final Dimension source = new Dimension(bounds.outWidth, bounds.outHeight);
      final Dimension target = scale.apply(source);

      final BitmapFactory.Options options = new BitmapFactory.Options();
      int sample = 1;
      // For a 1000x800 source and a 240x200 target, a sample of 4 passes (250 ≥ 240, 200 ≥ 200)
      // and 8 fails (125 < 240), so 4 is used. A non-positive target keeps the sample at 1.
      while (target.getWidth() > 0 && target.getHeight() > 0
            && source.getWidth() / (sample * 2) >= target.getWidth() && source.getHeight() / (sample * 2) >= target.getHeight()) {
         sample *= 2;
      }
      options.inSampleSize = sample;
      final Bitmap decoded = BitmapFactory.decodeResource(resources, resource, options);
      // The decoded bitmap is returned as it is when decoding failed (null), when the target has
      // no positive size, or when it already has the exact target size.
      if (decoded == null || target.getWidth() <= 0 || target.getHeight() <= 0
            || (decoded.getWidth() == target.getWidth() && decoded.getHeight() == target.getHeight())) {
         return decoded;
      }
      final Bitmap scaled = Bitmap.createScaledBitmap(decoded, target.getWidth(), target.getHeight(), true);
      // createScaledBitmap can return its input unchanged, so the source is recycled only when a
      // new bitmap was made; otherwise the returned bitmap itself would be recycled.
      if (scaled != decoded) {
         decoded.recycle();
      }
      return scaled;
   }
}
