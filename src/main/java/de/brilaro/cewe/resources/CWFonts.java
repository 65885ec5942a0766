/*
 * Imports font families from the resources' fonts folder into the font managers of one or more
 * graphics contexts. setupFonts lists the family folders and queues one job per family, then runs
 * the jobs through Forked.forked. Each job calls addFontFamily, which parses weight and slant from
 * every file name in that family folder and passes each resulting definition to addFont once per
 * graphics context. addFont bundles the graphics' font manager and the resources into a small
 * context so that importTF can read the font file and register the typeface.
 */
package de.brilaro.cewe.resources;

import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ITypeface;

import de.brilaro.cewe.resources.provider.fontsprovider.FontsProvider;
import de.brilaro.cewe.resources.provider.fontsprovider.impl.FontDefinitionImpl;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;

public class CWFonts {

  /** Imports all font families of the resources in parallel jobs */
  public static void setupFonts(CWResources res, IGraphics... graphics) {
    ArrayList<Forked.Job> jobs = new ArrayList<>(8);
    long start = System.currentTimeMillis();
    try {
      Result<List<DTO>, DSErr> fonts = DS.list(res.getResources(), Path.create("fonts"));
      if (fonts.isOk()) {
        for (DTO font : fonts.get()) {
          jobs.add(() -> {
            try {
              addFontFamily(res, font.get(DTId.class).get().getLastSegment(), graphics);
            } catch (IOException e) {
              // An IOException from one family is only logged, so the other family jobs still run.
              Log.e(CWFonts.class, "failed for family " + font.get(DTId.class).get(), e);
            }
          });
        }
      } else {
        // A failed listing is logged, not thrown, so the finally block still runs Forked.forked,
        // with an empty job list.
        Log.e(CWFonts.class, fonts.getErr().asException());
      }
    } finally {
      long millis = System.currentTimeMillis() - start;
      Log.d(CWFonts.class, "iteration took " + millis);
      // millis is reused here as the start timestamp of the import phase and becomes its duration
      // in the inner finally.
      millis = System.currentTimeMillis();
      try {
        // Jobs run in the finally block, so if the listing loop throws, the families queued before
        // that point are still imported; an interrupt while waiting is rethrown unchecked.
        Forked.forked(jobs, 8);
      } catch (InterruptedException e) {
        throw new InterruptedRuntimeException(e);
      } finally {
        millis = System.currentTimeMillis() - millis;
        Log.d(CWFonts.class, "import took " + millis);
      }
    }
  }

  public static void addFontFamily(CWResources res, String fontFamily, IGraphics... graphics) throws IOException {
    try {

      Result<List<DTO>, DSErr> list = DS.list(res.getResources(), Path.create("fonts", fontFamily));
      if (list.isOk()) {
        for (DTO dto : list.get()) {
          // The file name is taken from the last segment of the entry's path.
          String fID = dto.get(DTPath.class).get().getSegment(dto.get(DTPath.class).get()
                                                                 .getSegmentCount() - 1);
          try {
            // file names are "<weight>_<slant>" with an optional suffix
            String cutSuffix = (fID.contains(".")) ? fID.substring(0, fID.lastIndexOf('.')) : fID;
            // For a file named 400_0.ttf the suffix is cut to 400_0, giving weight value 400 and
            // slant value 0. A name without '_' or with non-numeric parts throws, and that file
            // alone is logged and skipped.
            int wIntVal = Integer.valueOf(cutSuffix.substring(0, cutSuffix.indexOf('_')));
            FontStyle.Weight weight = FontStyle.Weight.getByValue(wIntVal);
            int sIntVal = Integer.valueOf(cutSuffix.substring(cutSuffix.indexOf('_') + 1));
            FontStyle.Slant slant = FontStyle.Slant.getByValue(sIntVal);
            // The full file name, suffix included, is kept as resName because importTF uses it to
            // find the file under fonts/family.
            FontDefinitionImpl fontDefinition = new FontDefinitionImpl(fontFamily, fID, weight.getValue(), slant.getValue());
            for (IGraphics g : graphics) {
              addFont(fontDefinition, res, g);
            }
          } catch (Exception e) {
            LoggerFactory.getLogger(CWFonts.class)
                         .error("Could not add font:" + fontFamily + ", " + fID, e);
          }
        }
      } else {
        // A failed listing, like any other Throwable in this method, ends up wrapped in an
        // IOException.
        throw list.asException();
      }

    } catch (Throwable e) {
      throw new IOException(e);
    }
  }


  public static void addFont(FontsProvider.FontDefinition fontDef, CWResources res, IGraphics graphics) {
    FCtx fCtx = new FCtx();
    fCtx.fontManager = graphics.getFontManager();
    fCtx.resources = res;
    importTF(fCtx, fontDef.getFamily(), fontDef.getResName(), fontDef.getWeight(),
             fontDef.getSlant());
  }

  private static ITypeface importTF(FCtx fCtx, String family, String resName, FontStyle.Weight weight, FontStyle.Slant slant) {
    Path resPath = Path.create("fonts", family, resName);
    // The callback builds the resource id from resPath and the resources' own id, then imports the
    // typeface with normal width and the parsed weight and slant.
    return DS.read(fCtx.resources.getResources(), resPath, is -> {
      return Result.ok(fCtx.fontManager.importTypeface(fCtx.resources.getResources(), resPath
          .toId(fCtx.resources.getResources().getId()), family, new FontStyle(weight, FontStyle.Width.NORMAL_WIDTH, slant)));
    }).assertOk().get();
  }

  /**
   * Holds the two things importTF needs: the font manager that receives the typeface and the
   * resources it is read from.
   */
  private static class FCtx {
    private FontManager fontManager;
    private CWResources resources;
  }
}
