/*
 * Applies a sepia tone curve to a bitmap's pixel data in place. The curve is read once from a
 * bundled ACV resource when the class initializes. Each run builds a new effect from that shared
 * curve, scales it by the sepiaStrength setting (default 0.75, range 0 to 1), applies it to the
 * locked buffer and closes it. The settings interface fixes filterId to ID, which ties stored
 * settings back to this filter.
 */
package de.brilaro.wdg.android;

import com.brilaro.acvlib.ACVEffect;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.Template;

import de.brilaro.core.lang.RuntimeIOException;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

public class SepiaACV implements ImageFilter<SepiaACV.SettingsSepiaACV>
   {
   public static final String ID="sepiaacv";
   /**
    * Shared template curve; run works on a new instance built from it rather than on this field.
    */
   private static ACVEffect sDefaultCurve;

   static
      {
      try
         {
         InputStream in = SepiaACV.class.getResourceAsStream("/Sepia_Output4plus10-r-3_final.acv");
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         byte[] buf = new byte[1024];
         int len = 0;
         while ((len = in.read(buf)) != -1)
            {
            bout.write(buf, 0, len);
            }
         byte[] bytes = bout.toByteArray();
         sDefaultCurve = new ACVEffect(bytes);
         }
      catch (IOException e)
         {
         e.printStackTrace();
         System.err.println("Initialization of Sepia ACV failed!");
         // Throwing from the static initializer makes class initialization fail, so the filter
         // cannot be used at all without its curve.
         throw new RuntimeIOException("Initialization of Sepia ACV failed!", e);

         }
      }

   @Override
   public List<Template<SettingsSepiaACV>> getTemplates()
      {
      return Template.create(SettingsSepiaACV.class);
      }

   @Override
   public void run(FilterContext<SettingsSepiaACV> context, IBitmap bitmap)
      {
      // This per-call instance is the one scaled and closed below, so each run starts again from
      // the default curve.
      ACVEffect acvEffect = new ACVEffect(sDefaultCurve);
      try
         {
         acvEffect.scaleEffect(context.getSettings().sepiaStrength().get());

         ByteBuffer input = bitmap.lockData();
         // The same buffer serves as source and target, so the pixels are overwritten in place.
         acvEffect.apply(input, input);
         bitmap.unlockData();
         }
      finally
         {
         // In finally, so the effect is closed even when scaling or applying throws.
         acvEffect.close();
         }

      }

   @Override
   public Set<PixelFormat> getSupportedFormats()
      {
      return PixelFormat.DEFAULT_BI_ENDIAN;
      }

   @Override
   public String getId()
      {
      return ID;
      }

   @Override
   public int getVersion()
      {
      return 1;
      }

   public interface SettingsSepiaACV extends FilterSettings
      {
      @DefineFloat(value = 0.75f, min = 0f, max = 1f)
      PropertyWrite<Float> sepiaStrength();

      @Override
      @DefineString(ID)
      PropertyRead<String> filterId();
      }
   }
