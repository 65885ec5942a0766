/*
 * Prepares a cover-sized stencil bitmap for an advent calendar article once, at construction, and
 * stretches it over the clipped cover area on each foreground draw. The constructor sets
 * solid-color clipping and then runs updateStencils. updateStencils sizes the bitmap from the
 * cover's bleed inset times the viewport scale and reads the stencil SVG for the article's type
 * from the asset tree. It scales the SVG into the bitmap and paints the four corners with the base
 * class's solid background paint. The background hook draws nothing, and every padding is zero.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render;

import android.graphics.Picture;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.wdg.android.AndroidCanvas;

import java.io.IOException;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

/** Loads a stencil SVG from the resources and renders it as a mask to a bitmap. */
public class ArtworkDrawerAdventCalendar extends ArtworkDrawer {

  /**
   * Drawn once in the constructor and reused unchanged by every drawForeground call.
   */
  private IBitmap mBmpForeground;
  private AdventCalendarEditor mEditor;
  /**
   * Covers the whole bitmap, so drawForeground stretches the entire stencil into its destination
   * rectangle.
   */
  private Rect mBmpForegroundRectSrc;
  private int targetWidth;
  private int targetHeight;
  private Path assetDir;

  public ArtworkDrawerAdventCalendar(IGraphics graphics, CWResources resources,
      float fullViewPortScale, AdventCalendarEditor editor) {
    super(graphics, resources, fullViewPortScale);
    setClippingMode(IArtworkDrawer.ClippingMode.SOLID_COLOR);
    // mEditor and assetDir must be set before updateStencils runs, because it reads both.
    mEditor=editor;
    assetDir=Path.create("assets", "adventcalendar");
    updateStencils(graphics, fullViewPortScale, resources);
  }

  private void updateStencils(IGraphics graphics, float fullViewPortScale, CWResources resources) {
    // The bitmap size comes from the bleed inset of the cover's single page, not from the cut.
    de.brilaro.cewe.wdyppm.v1.Rect convertCut = mEditor.getDocument().getPlane(GroupId.Cover, PlaneType.SinglePageBleed)
        .getInset();
    float
        w =convertCut.getWidth();
    float h = convertCut.getHeight();
    float marginX = mEditor.getConstructionManual().getProduction().getPage().getBleedMarginHorizontal().getAs(Scalar.UnitLength.TenthsOfAMillimeter)
            .floatValue();
    // Worked example: a margin of 50 tenths of a millimeter at scale 0.4 gives (50 - 15) * 0.4 =
    // 14 bitmap pixels per corner side.
    marginX=(marginX-15)*fullViewPortScale;
    float marginY = mEditor.getConstructionManual().getProduction().getPage().getBleedMarginVertical().getAs(Scalar.UnitLength.TenthsOfAMillimeter)
            .floatValue();
    marginY=(marginY-15)*fullViewPortScale;
    // The int cast truncates, so 1234.5 * 0.4 = 493.8 becomes 493.
    targetWidth = (int) (w * fullViewPortScale);
    targetHeight = (int) (h * fullViewPortScale);
    mBmpForegroundRectSrc = new Rect(0, 0, targetWidth, targetHeight);
    // The bitmap exists before the article lookup, so it stays allocated, possibly blank, if the
    // article or SVG cannot be loaded.
    mBmpForeground = graphics.createBitmap(targetWidth, targetHeight);

    Article article = null;
    try {
      article = resources.getArticleProvider().getArticleById(mEditor.getDocument().getArticleIdAsInt());
    } catch (EntityNotFoundException ex) {
      // A missing article is only logged; article stays null and the stencil step below is
      // skipped.
      Log.e(getClass().getSimpleName(), "Article not found!: " + mEditor.getDocument().getArticleIdAsInt());

    }
    if (article != null && article.getType() != null) {
      String articleType = article.getType().toLowerCase();
      try {
        Result<SVG, DSErr> res =
            DS.read(resources.getResources(),Path.createChild(assetDir, articleType, "composed", articleType + "_stencils.svg"),  it -> {
              try {
                return Result.ok(SVG.getFromInputStream(it));
              } catch (Throwable t) {
                return Result.err(DSErr.auto(t));
              }
            });
        if(res.hasErr()){
          // Turns a read or parse error into an exception so the catch below handles it.
          throw new IOException(res.getErr().asException());
        }

        SVG svg = res.get();
        Picture pic = svg.renderToPicture();

        // Maps SVG document units to bitmap pixels; an 800-pixel target over a 400-unit document
        // gives scaleX 2.0.
        float scaleX = targetWidth / svg.getDocumentWidth();
        float scaleY = targetHeight / svg.getDocumentHeight();

        ICanvas canvas = graphics.createCanvas(mBmpForeground);
        // The scale is confined by save/restore, so the corner rectangles below are in unscaled
        // bitmap pixels.
        canvas.save();
        canvas.scale(scaleX, scaleY);
        // The Android picture can only draw onto the platform canvas, so the wrapper is cast to
        // AndroidCanvas.
        pic.draw(((AndroidCanvas) canvas).getDelegate());
        canvas.restore();
        // Cover the four corners outside the bleed margins with the solid background
        canvas.drawRect(0, 0, marginX, marginY, mPaintBackgroundSolid);
        canvas.drawRect(0, targetHeight - marginY, marginX, targetHeight,
            mPaintBackgroundSolid);
        canvas.drawRect(targetWidth - marginX, 0, targetWidth, marginY,
            mPaintBackgroundSolid);
        canvas.drawRect(targetWidth - marginX, targetHeight - marginY, targetWidth,
            targetHeight, mPaintBackgroundSolid);
      } catch (Exception e) {
        // Load failures are logged and not rethrown, so construction completes with whatever was
        // drawn so far.
        Log.e(getClass().getSimpleName(), "Could not load " + articleType + "_stencils.svg");
      }
    }
  }

  @Override
  public void drawForeground(ICanvas canvas, RectF parentRect, RectF rect, float fullMinX, float fullMinY,
      float fullMaxX, float fullMaxY) {
    // Copies parentRect so the base clipping call cannot alter the caller's rectangle.
    RectF effCutRect = new RectF(parentRect);
    super.drawClipping(canvas, effCutRect, fullMinX, fullMinY, fullMaxX, fullMaxY);
    canvas.drawBitmap(mBmpForeground, mBmpForegroundRectSrc, effCutRect, null);
  }

  @Override
  public void drawBackground(ICanvas canvas, RectF parentRect, RectF rect, float v, float v1, float v2, float v3) {

  }

  @Override
  public int getPaddingLeft() {
    return 0;
  }

  @Override
  public int getPaddingTop() {
    return 0;
  }

  @Override
  public int getPaddingRight() {
    return 0;
  }

  @Override
  public int getPaddingBottom() {
    return 0;
  }

  public int getTargetWidth() {
    return targetWidth;
  }

  public int getTargetHeight() {
    return targetHeight;
  }
}
