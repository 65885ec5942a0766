/*
 * Resolves SVG font requests against the app's own font manager before falling back to the default
 * asset-based lookup.
 */
package de.brilaro.cewe.applib.core;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.caverock.androidsvg.SimpleAssetResolver;
import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontStyle;

import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidTypeface;

import org.slf4j.LoggerFactory;

public class CWSVGAssetResolver extends SimpleAssetResolver
{

  public CWSVGAssetResolver(AssetManager assetManager)
  {
    super(assetManager);
  }

  @Override
  public Typeface resolveFont(String fontFamily, int fontWeight, String fontStyle)
  {
    try
    {
      FontFamily f = AndroidGraphics.getInstance().getFontManager().getFontFamily(fontFamily);
      if (f != null)
      {
        // The numeric weight is mapped directly. A style string of "italic" only changes the
        // slant, while "bold" forces bold weight with an upright slant, so (family, 400, "bold")
        // yields a bold upright face.
        FontStyle.Weight weight = FontStyle.Weight.getByValue(fontWeight);
        FontStyle.Slant slant = FontStyle.Slant.UPRIGHT_SLANT;
        if ("italic".equalsIgnoreCase(fontStyle))
        {
          slant = FontStyle.Slant.ITALIC_SLANT;
        }
        else if ("bold".equalsIgnoreCase(fontStyle))
        {
          weight = FontStyle.Weight.BOLD_WEIGHT;
        }
        return AndroidTypeface.getDelegate(f.getTypeface(weight, slant));
      }
    }
    catch (Exception e)
    {
      LoggerFactory.getLogger(getClass()).error("failed to load font: {}", e.toString());
    }
    // Reached when the family is unknown or the lookup throws, so the superclass resolution is
    // used.
    return super.resolveFont(fontFamily, fontWeight, fontStyle);
  }

}
