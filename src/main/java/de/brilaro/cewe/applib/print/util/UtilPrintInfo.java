/*
 * Formats print sizes and product names for display, and bridges prints to resolution and error
 * checks. Sizes are rounded to a step and shown in inches or centimetres. Inches are used when the
 * resource locale's country is on a fixed list or the print type's name contains an inch mark.
 * Aspect-ratio matching ignores orientation. Error buttons get a provider list that shares a map
 * of known errors, and a fix can rewrite the print's resource id.
 */
package de.brilaro.cewe.applib.print.util;

import android.content.Context;
import android.widget.FrameLayout;

import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.utils.Runnables;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.ViewEditPrint;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintLowResolutionIssue;
import de.brilaro.cewe.applib.print.view.ViewInfoButton;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.util.UtilPrint;
import de.brilaro.cewe.prints.util.UtilPrintProduction;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.math.Vec2f;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.LoggerFactory;

import std.Err;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class UtilPrintInfo
{

   private static String formatNearest(Context context, float cm, float step)
   {

      // Rounds to the nearest multiple of step; the small epsilon pushes exact halves upward
      // despite float error. Example: 10.16 with step 0.1 gives 101.6, which rounds to 102 and
      // then 10.2.
      float rounded = (float) Math.round(cm / step + 0.00001f) * step;
      NumberFormat df = DecimalFormat.getNumberInstance(Locale.US);
      // Formats with US rules and then swaps the '.' for the localized decimal mark, so 10.2 can
      // become "10,2".
      return df.format(rounded).replaceAll("\\.", context.getString(R.string.c_price_decimalmark));
   }

   /**
    * @return true if the country of the standard resources uses the imperial system OR the printType name is given in inches
    */
   public static boolean useImperialSystem(Context context, PrintType printType)
   {
      // The name check catches print types that are labelled in inches even outside the listed
      // countries.
      return (Arrays.anyEquals(AbsApplicationCewe.getCeweResourcesInMain(context).getLocale().getCountry(), "US", "LR", "MM", "GB", "IN", "HK", "CA", "AU") || printType.getName().contains("'") || printType.getName().contains("″"));
   }

   public static String formatInInch(Context context, float cmMm, float step)
   {
      // Example: 1016 / 254 = 4.0, shown as "4".
      float inch = cmMm / 254f;
      return formatNearest(context, inch, step);
   }

   public static String formatInCm(Context context, float cmMm, float step)
   {
      // Example: 1520 / 100 = 15.2.
      float cm = cmMm / 100;
      return formatNearest(context, cm, step);
   }

   /**
    * Both ratios are turned to 1 or more before comparing, so portrait and landscape sizes match
    * the same aspect.
    */
   private static boolean matchesAspectRatio(Vec2f size, float aspectX, float vary)
   {
      float ratio = size.getX() / size.getY();
      if(aspectX < 1.0f) {
         aspectX = 1.0f/aspectX;
      }
      if(ratio < 1.0f) {
         ratio = 1.0f/ratio;
      }

      if (Math.abs(aspectX - ratio) < vary)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public static boolean isQuadFormat(PrintType printType)
   {
      // Square means the long-to-short ratio is within 0.05 of 1, so 1.04 counts and 1.06 does
      // not.
      return matchesAspectRatio(printType.getSize(), 1, 0.05f);
   }

   private static String formatSize(Context context, PrintType printType, Vec2f size, int idInch, float stepInch, int idCm, float stepCm)
   {
      // The short side always comes first in the output, whatever the orientation.
      final float w = Math.min(size.getX(), size.getY());
      final float h = Math.max(size.getX(), size.getY());
      if (useImperialSystem(context, printType))
      {
         return context.getString(idInch, formatInInch(context, w, stepInch), formatInInch(context, h, stepInch));
      }
      else
      {
         return context.getString(idCm, formatInCm(context, w, stepCm), formatInCm(context, h, stepCm));
      }
   }

   /**
    * Returns a localized string containing the image dimensions
    */
   public static String getApproxDecodedPrintSizeText(Context context, DataSourcePool dataSourcePool, Print print, PrintType printType)
   {
      Vec2f size;
      try
      {
         size = getDecodedPrintSize(dataSourcePool, print, printType);
      }
      catch (IOException e)
      {
         LoggerFactory.getLogger(ViewEditPrint.class).error("could not load image size for editor format.", e);
         // Logs the failure and returns an empty string, so the caller still gets text to show.
         return "";
      }
      return formatSize(context, printType, size, R.string.ph_inch_dimensions, 0.1f, R.string.ph_cm_dimensions, 0.1f);
   }

   public static String getSmallSideSizeText(Context ctx, PrintType printType)
   {

      final float w = Math.min(printType.getSize().getX(), printType.getSize().getY());
      if (useImperialSystem(ctx, printType))
      {
         // Inches are rounded to tenths, centimetres to whole numbers.
         return formatInInch(ctx, w, 0.1f);
      }
      else
      {
         return formatInCm(ctx, w, 1);
      }

   }

   public static String getProductName(Context context, PrintType printType)
   {
      /**
       * Instant prints show their dimensions; other types show the small side in inches when the imperial
       * system is used, otherwise their name.
       */
      if (printType.isInstantPrint())
      {
         // Instant prints use one string resource for both systems and differ only by step: 0.5 in
         // inches, 1 in centimetres.
         return formatSize(context, printType, printType.getSize(), R.string.product_dimensions, 0.5f, R.string.product_dimensions, 1);
      }
      else
      {
         if (useImperialSystem(context, printType))
         {
            return getSmallSideSizeText(context, printType) + "″";
         }
         else
         {
            return printType.getName();
         }
      }
   }

   public static String getAspectRatioText(Context context, Print print)
   {
      switch (print.aspectRatio().get())
      {
         case ORIGINAL:
            return context.getString(R.string.uis_editprint_aspect_ratio_original);
         case CLASSIC:
            return context.getString(R.string.uis_editprint_aspect_ratio_classic);
      }
      // Any aspect ratio other than the two handled cases gives null.
      return null;
   }

   public static Vec2f getDecodedPrintSize(DataSourcePool dataSourcePool, Print p, PrintType printType) throws IOException
   {
      // Uses the pixel size of the print's resource together with the print type's size to get the
      // printed area.
      Vec2f originalSize = UtilPrintProduction.getPrintResourceSize(AndroidGraphics.getInstance(), dataSourcePool, p);
      return UtilPrint.getPrintSize(p, printType.getSize(), originalSize);
   }


   /**
    * Indicates if an issue is a low print resolution issue
    */
   public static boolean isPrintResolutionIssue(Issue issue)
   {
      return issue instanceof PrintLowResolutionIssue;
   }

   /**
    * Adds an error button for the print's image to the parent
    */
   public static void addPrintErrorButtonToParent(FrameLayout parent,
                                                  Throwable ex, Print mPrint, List<Print> prints, ConcurrentMap<Id, Err> errorSet, Runnable onFixed)
   {

      if (errorSet == null)
      {
         // A null map is replaced by a new one for this call only, so errors found here are not
         // shared with other callers.
         errorSet = new ConcurrentHashMap<>();
      }
      List<IBitmapInfoProvider> bmpInfoProviders = UtilBmpInfoProvider.getPrintBmpInfoProviders(parent.getContext(), prints, errorSet);
      Id id = mPrint.resource().get();
      ViewInfoButton.addErrorButtonToParent(parent, bmpInfoProviders, ex, id, (onFix) -> {
         // A fix that returns a different id rewrites the print's resource; onFixed runs whether
         // or not the id changed.
         if (onFix != null && !onFix.equals(id))
         {
            mPrint.resource().set(onFix);
         }
         Runnables.runIfNotNull(onFixed);
      });

   }

   public static boolean isPrintDensityTooLow(Context ctx, DataSourcePool dsp, Print print)
         throws IOException
   {
      UIController uiController = UIController.getInstance(ctx);
      CWMResources resources = uiController.getCEWE().getModule(CWMResources.class);
      CWResourcesFactory factory = resources.getFactory();
      // Negates the production density check, using the resource factory from the CWMResources
      // module.
      return !UtilPrintProduction.isPrintResourceDensityOkay(AndroidGraphics.getInstance(), factory, dsp, print);
   }
}
