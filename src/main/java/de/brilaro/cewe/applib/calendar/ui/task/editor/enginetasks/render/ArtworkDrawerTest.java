/*
 * Builds a stencil bitmap the same way as the advent calendar drawer, but sized from the cover's
 * SinglePageCut inset and with no corner masking. Any load failure is rethrown from the
 * constructor as a RuntimeException. updateStencils runs once at construction; drawForeground
 * draws the base clipping and then stretches the stored bitmap over a copy of the parent
 * rectangle.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render;

import android.graphics.Picture;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;

import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.wdg.android.AndroidCanvas;

import java.io.IOException;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

/** Loads a stencil SVG from the resources and renders it as a mask to a bitmap. */
public class ArtworkDrawerTest extends ArtworkDrawer {

  private IPaint mPaintBackground;

  private IBitmap mBmpForeground;
  private float mFrameSize;
  private AdventCalendarEditor mEditor;
  private Rect mBmpForegroundRectSrc;
  private int targetWidth;
  private int targetHeight;
  private Path assetDir;


  public ArtworkDrawerTest(IGraphics graphics, CWResources resources,
      float fullViewPortScale, AdventCalendarEditor editor) {
    super(graphics, resources, fullViewPortScale);
    setClippingMode(IArtworkDrawer.ClippingMode.SOLID_COLOR);
    mPaintBackground = graphics.createPaint();
    // An opaque grey paint, set up here alongside the base class's own paints.
    mPaintBackground.setColor(0xFF767676);
    mEditor=editor;
    assetDir=Path.create("assets", "adventcalendar");
    // updateStencils reads mEditor and assetDir, so both are assigned first.
    updateStencils(graphics, fullViewPortScale, resources);

  }

  private void updateStencils(IGraphics graphics, float fullViewPortScale, CWResources resources) {

    // Uses the cut inset, so the bitmap is smaller than the bleed-sized one in the sibling drawer
    // whenever the bleed is larger than the cut.
    de.brilaro.cewe.wdyppm.v1.Rect convertCut = mEditor.getDocument().getPlane(GroupId.Cover, PlaneType.SinglePageCut)
        .getInset();
    float w = convertCut.getWidth(), h = convertCut.getHeight();

    // Truncating casts; an inset of 1000 x 1500 at scale 0.4 gives a 400 x 600 bitmap.
    targetWidth = (int) (w * fullViewPortScale);
    targetHeight = (int) (h * fullViewPortScale);
    mBmpForegroundRectSrc = new Rect(0, 0, targetWidth, targetHeight);
    mBmpForeground = graphics.createBitmap(targetWidth, targetHeight);

    Article article = null;
    try {
      article = resources.getArticleProvider().getArticleById(mEditor.getDocument().getArticleIdAsInt());
    } catch (EntityNotFoundException ex) {
      Log.e(getClass().getSimpleName(), "Article not found!: " + mEditor.getDocument().getArticleIdAsInt());

    }
    if (article == null || article.getType() == null) {
      // With no article or no type, the bitmap stays blank and construction succeeds.
      return;
    }

    String articleType = article.getType().toLowerCase();

    try {
      Result<SVG, DSErr> res =
          DS.read(resources.getResources(),Path.createChild(assetDir, articleType,  "composed", articleType + "_stencils.svg"),  it -> {
            try {
              return Result.ok(SVG.getFromInputStream(it));
            } catch (Throwable t) {
              return Result.err(DSErr.auto(t));
            }
          });
      if(res.hasErr()){
        // Sends read errors into the catch below, which rethrows them.
        throw new IOException(res.getErr().asException());
      }

      SVG svg = res.get();
      Picture pic = svg.renderToPicture();

      float scaleX = targetWidth / svg.getDocumentWidth();
      float scaleY = targetHeight / svg.getDocumentHeight();

      ICanvas canvas = graphics.createCanvas(mBmpForeground);
      // Scaling stays on this bitmap-only canvas, so no save/restore is needed.
      canvas.scale(scaleX, scaleY);
      pic.draw(((AndroidCanvas) canvas).getDelegate());
    } catch (Exception e) {
      e.printStackTrace();
      // Unlike the sibling drawer, a failure here aborts construction of the drawer.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void drawForeground(ICanvas canvas, RectF parentRect, RectF rect, float fullMinX, float fullMinY,
      float fullMaxX, float fullMaxY) {
    RectF effCutRect = new RectF(parentRect);
    // The base class paints the clipping before the stencil so the stencil lies on top.
    super.drawClipping(canvas, effCutRect, fullMinX, fullMinY, fullMaxX, fullMaxY);
    canvas.drawBitmap(mBmpForeground, mBmpForegroundRectSrc, effCutRect, null);
  }

  @Override
  public void drawBackground(ICanvas canvas, RectF parentRect, RectF rect, float v, float v1, float v2, float v3) {

  }

  @Override
  public int getPaddingLeft() {
    throw new NotYetImplementedException();
  }

  @Override
  public int getPaddingTop() {
    throw new NotYetImplementedException();
  }

  @Override
  public int getPaddingRight() {
    throw new NotYetImplementedException();
  }

  @Override
  public int getPaddingBottom() {
    throw new NotYetImplementedException();
  }

  public int getTargetWidth() {
    return targetWidth;
  }

  public int getTargetHeight() {
    return targetHeight;
  }
}
