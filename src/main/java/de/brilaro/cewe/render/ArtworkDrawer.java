/*
 * Draws the frame around an artwork rectangle. It fills the area outside the rectangle (the
 * clipping area) with a tiled background or clears it, then draws a drop shadow built from edge
 * and corner bitmaps. The constructor decodes and scales every bitmap and builds the two
 * background paints once. drawForeground then calls drawClipping followed by drawShadows, so the
 * shadows paint over the fill. The clipping mode picks the fill paint, and the padding getters
 * report edge thickness so callers can leave room for the shadow.
 */
package de.brilaro.cewe.render;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IShader;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.UtilCanvas;

import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.List;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class ArtworkDrawer implements IArtworkDrawer<ICanvas> {

  /**
   * Shared by all instances but only read in initBitmaps, so it must be set before construction to
   * change the background; a later change leaves existing drawers untouched.
   */
  protected static DataSource mAppResources;

  private DataSource mResources;

  private IGraphics mGraphics;

  private IBitmap mBmpBackground;

  protected IBitmap mBmpShadowTop;
  private IBitmap mBmpShadowTopLeft;
  private IBitmap mBmpShadowTopRight;

  protected IBitmap mBmpShadowLeft_Center;
  protected IBitmap mBmpShadowRight_Center;

  protected IBitmap mBmpShadowBottom;
  private IBitmap mBmpShadowBottomLeft;
  private IBitmap mBmpShadowBottomRight;

  private IBitmap mBmpShadowLeft_Top, mBmpShadowRight_Top;
  private IBitmap mBmpShadowRight_Bottom, mBmpShadowLeft_Bottom;

  protected IPaint mPaintBackgroundSolid;
  private IPaint mPaintBackgroundTransparent;

  private Path assetDir;

  /**
   * One tiling helper is reused for every stretched or tiled edge in drawShadows.
   */
  private UtilCanvas.Tileable mTileable = new UtilCanvas.Tileable();

  /**
   * A new drawer fills the clipping area with the tiled background until setClippingMode says
   * otherwise.
   */
  private IArtworkDrawer.ClippingMode mClippingMode = ClippingMode.SOLID_COLOR;

  public ArtworkDrawer(final IGraphics graphics, final CWResources resources, float resFactor) {
    mGraphics = graphics;
    // initBitmaps divides edge sizes by this factor, so the floor of 0.25 caps them at four times
    // their base size; for example, 0.1 becomes 0.25.
    if (resFactor < .25f) {
      resFactor = .25f;
    }
    mResources = resources.getResources();
    // decode resolves every asset name relative to assets/artworkrenderer in the resources data
    // source.
    assetDir = Path.create("assets", "artworkrenderer");
    // init Bitmaps subsampled by factor resFactor

    initBitmaps(resources, resFactor);
// init paint that draws the backgound
    mPaintBackgroundSolid = mGraphics.createPaint();
    // The background bitmap repeats in both directions, giving a tile pattern; the shader needs
    // mBmpBackground, so it must come after initBitmaps.
    mPaintBackgroundSolid
        .setShader(mGraphics.createBitmapShader(mBmpBackground, IShader.TileMode.REPEAT, IShader.TileMode.REPEAT));
// init paint that draws the transparent background, i.e. clears the bitmap with no background color

    mPaintBackgroundTransparent = mGraphics.createPaint();
    // The CLEAR xfermode makes drawn rects erase pixels to transparent instead of painting them.
    mPaintBackgroundTransparent.setXfermode(mGraphics.createXfermode(IXfermode.Mode.CLEAR));
  }

  /**
   * Sets Color for Clipping Background
   *
   * @param color
   */
  public void setClippingColor(final int color) {
    // This is the same paint that carries the background shader and is used in SOLID_COLOR mode.
    mPaintBackgroundSolid.setColor(color);
  }

  protected IBitmap decode(String name) {
    // Reads the named asset as a stream and decodes it, then unwraps both the read result and the
    // decode result with assertOk, so a missing or broken asset has no fallback here.
    return (DS.read(mResources, Path.createChild(assetDir, name), stream -> Result.ok(UtilBitmap.decodeBitmap(mGraphics, stream)))
        .assertOk().get()).assertOk().get();
  }

  private void initBitmaps(CWResources resources, float resFactor) {
    // Every dip conversion uses the first reported screen.
    final RuntimeContext.Screen screen = RuntimeContext.getInstance().getScreens().get(0);

    // TOP
    {
      final IBitmap tmp = decode("prj_shadow_top.png");
      // Edge thickness is 8 dip divided by resFactor; if 8 dip is 16 px and resFactor is 0.5, the
      // top shadow is 32 px tall, while its 200 dip length is not scaled.
      final int height = (int) (screen.dipToPix(8) / resFactor);
      mBmpShadowTop = UtilBitmap.createBitmap(tmp, screen.dipToPix(200), height, true);
      // createBitmap may return the source itself; the source is destroyed only when a new bitmap
      // was made, so the kept field never points at a destroyed bitmap.
      if (mBmpShadowTop != tmp) {
        tmp.destroy();
      }
    }

    // left top
    {
      final IBitmap tmp = decode("prj_shadow_left_top.png");
      final int width = (int) (screen.dipToPix(8) / resFactor);
      final int height = (int) (screen.dipToPix(8) / resFactor);
      mBmpShadowLeft_Top = UtilBitmap.createBitmap(tmp, width, height, true);
      if (mBmpShadowLeft_Top != tmp) {
        tmp.destroy();
      }
    }

    // left center
    {
      final IBitmap tmp = decode("prj_shadow_left_center.png");
      final int width = (int) (screen.dipToPix(8) / resFactor);
      // Center pieces get a fixed 200 dip length because drawShadows tiles them along the edge, so
      // only their thickness follows resFactor.
      final int height = screen.dipToPix(200);
      mBmpShadowLeft_Center = UtilBitmap.createBitmap(tmp, width, height, true);
      if (mBmpShadowLeft_Center != tmp) {
        tmp.destroy();
      }
    }

    // left bottom
    {
      final IBitmap tmp = decode("prj_shadow_left_bottom.png");
      final int width = (int) (screen.dipToPix(8) / resFactor);
      final int height = (int) (screen.dipToPix(8) / resFactor);
      mBmpShadowLeft_Bottom = UtilBitmap.createBitmap(tmp, width, height, true);
      if (mBmpShadowLeft_Bottom != tmp) {
        tmp.destroy();
      }
    }

    // right top
    {
      final IBitmap tmp = decode("prj_shadow_right_top.png");
      final int width = (int) (screen.dipToPix(8) / resFactor);
      final int height = (int) (screen.dipToPix(8) / resFactor);
      mBmpShadowRight_Top = UtilBitmap.createBitmap(tmp, width, height, true);
      if (mBmpShadowRight_Top != tmp) {
        tmp.destroy();
      }
    }

    // right center
    {
      final IBitmap tmp = decode("prj_shadow_right_center.png");
      final int width = (int) (screen.dipToPix(8) / resFactor);
      final int height = screen.dipToPix(200);
      mBmpShadowRight_Center = UtilBitmap.createBitmap(tmp, width, height, true);
      if (mBmpShadowRight_Center != tmp) {
        tmp.destroy();
      }
    }

    // right bottom
    {
      final IBitmap tmp = decode("prj_shadow_right_bottom.png");
      final int width = (int) (screen.dipToPix(8) / resFactor);
      final int height = (int) (screen.dipToPix(8) / resFactor);
      mBmpShadowRight_Bottom = UtilBitmap.createBitmap(tmp, width, height, true);
      if (mBmpShadowRight_Bottom != tmp) {
        tmp.destroy();
      }
    }

    // bottom
    {
      final IBitmap tmp = decode("prj_shadow_bottom.png");
      final int height = (int) (screen.dipToPix(8) / resFactor);
      mBmpShadowBottom = UtilBitmap.createBitmap(tmp, screen.dipToPix(200), height, true);
      if (mBmpShadowBottom != tmp) {
        tmp.destroy();
      }
    }

    // corners
    final int cornerWidth = (int) (screen.dipToPix(16) / resFactor);
    final int cornerHeight = (int) (screen.dipToPix(8) / resFactor);
    {
      // top left
      IBitmap tmp = decode("prj_shadow_topleft.png");
      mBmpShadowTopLeft = UtilBitmap.createBitmap(tmp, cornerWidth, cornerHeight, true);
      if (mBmpShadowTopLeft != tmp) {
        tmp.destroy();
      }

      // bottom left
      tmp = decode("prj_shadow_bottomleft.png");
      mBmpShadowBottomLeft = UtilBitmap.createBitmap(tmp, cornerWidth, cornerHeight, true);
      if (mBmpShadowBottomLeft != tmp) {
        tmp.destroy();
      }

      // top right
      tmp = decode("prj_shadow_topright.png");
      mBmpShadowTopRight = UtilBitmap.createBitmap(tmp, cornerWidth, cornerHeight, true);
      if (mBmpShadowTopRight != tmp) {
        tmp.destroy();
      }

      // bottom right
      tmp = decode("prj_shadow_bottomright.png");
      mBmpShadowBottomRight = UtilBitmap.createBitmap(tmp, cornerWidth, cornerHeight, true);
      if (mBmpShadowBottomRight != tmp) {
        tmp.destroy();
      }
    }

    // background
    {
      IBitmap dec = null;

      // look up bg_80 in the app's drawable resources first
      if (mAppResources != null) {
        // Searches the app's drawable list for an entry named bg_80; with no app resources or a
        // failed list, the bundled bg_80.jpg is used.
        Result<List<DTO>, DSErr> list = DS.list(mAppResources, Id.create("andr", "drawable"));
        if (list.isOk()) {
          for (DTO dto : list.get()) {
            try {
              String displayName = dto.get(DTDisplayName.class, null);
              if ("bg_80".equals(displayName)) {
                // The loop keeps going after a match, so if several entries match, the last
                // decoded one is kept.
                dec = UtilBitmap.decodeBitmap(mGraphics, mAppResources, dto.get(DTId.class).get(), Scale.none()).get();
              }
            } catch (Throwable ex) {
              // Any failure while reading or decoding an entry ends the scan; if nothing was
              // decoded by then, the bundled asset is used.
              break;
            }
          }
        }
      }
      // fall back to the bundled asset
      if (dec == null) {
        dec = decode("bg_80.jpg");
      }
      final IBitmap tmp = dec;
      // The background tile is scaled to corner size, and the repeating shader spreads it across
      // the clipping area.
      mBmpBackground = UtilBitmap.createBitmap(tmp, cornerWidth, cornerHeight, true);
      if (mBmpBackground != tmp) {
        tmp.destroy();
      }
    }

  }

  @Override
  public void drawForeground(ICanvas canvas, RectF canvasRect, RectF rect, float offsetX, float
      offsetY, float valueX, float valueY) {

    // The fill comes first so the shadows are drawn over it; base offsets and scroll are zero
    // here.
    drawClipping(canvas, rect, offsetX, offsetY, valueX, valueY);
    // Shadows
    drawShadows(canvas, 0, 0, (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
  }

  private void drawClipping(ICanvas canvas, RectF rect, float offsetX, float offsetY, float
      valueX, float valueY, IPaint paint) {

    // Four non-overlapping rects cover everything outside rect between (offsetX, offsetY) and
    // (valueX, valueY): full-height left and right strips, then top and bottom bands between
    // rect.left and rect.right. For an area 0..100 by 0..80 and rect 10,10,90,70, this gives
    // strips at x 0..10 and 90..100 and bands at y 0..10 and 70..80 across x 10..90.
    canvas.drawRect(offsetX, offsetY, rect.left, valueY, paint);
    canvas.drawRect(rect.right, offsetY, valueX, valueY, paint);
    canvas.drawRect(rect.left, offsetY, rect.right, rect.top, paint);
    canvas.drawRect(rect.left, rect.bottom, rect.right, valueY, paint);

  }

  protected final void drawClipping(ICanvas canvas, RectF rect, float offsetX, float offsetY, float
      valueX, float valueY) {
    // NO_CLIPPING falls to default and draws nothing, leaving the clipping area untouched.
    switch (mClippingMode) {
      case SOLID_COLOR:
        drawClipping(canvas, rect, offsetX, offsetY, valueX, valueY, mPaintBackgroundSolid);
        break;
      case TRANSPARENT:
        drawClipping(canvas, rect, offsetX, offsetY, valueX, valueY, mPaintBackgroundTransparent);
        break;
      default:
    }
  }

  /**
   * Ignores mClippingMode and always uses the tiled background paint; drawClippingTransparent does
   * the same with the clearing paint.
   */
  protected final void drawClippingSolid(ICanvas canvas, RectF rect, float offsetX, float offsetY, float
      valueX, float valueY) {
    drawClipping(canvas, rect, offsetX, offsetY, valueX, valueY, mPaintBackgroundSolid);
  }

  protected final void drawClippingTransparent(ICanvas canvas, RectF rect, float offsetX, float offsetY, float
      valueX, float valueY) {
    drawClipping(canvas, rect, offsetX, offsetY, valueX, valueY, mPaintBackgroundTransparent);
  }

  protected final void drawShadows(ICanvas canvas, int baseOffsetX, int baseOffsetY, int leftBound,
                                   int topBound, int rightBound, int bottomBound) {
    // Same as the full overload with both scroll offsets at zero.
    drawShadows(canvas, baseOffsetX, baseOffsetY, 0, 0, leftBound, topBound, rightBound, bottomBound);
  }

  protected final void drawShadows(ICanvas canvas,
                                   int baseOffsetX,
                                   int baseOffsetY,
                                   int scrollX,
                                   int scrollY,
                                   int leftBound,
                                   int topBound,
                                   int rightBound,
                                   int bottomBound) {
    // The left column is stacked top-down: top-left corner, left_top, tiled left_center,
    // left_bottom, bottom-left corner. Each piece's top is the previous top plus that piece's
    // height. The column starts one edge width left of leftBound, so the shadow lies outside the
    // bounds.
    int left, top, right, bottom;

    // left top corner
    left = leftBound - baseOffsetX - mBmpShadowLeft_Top.getWidth();
    top = topBound - scrollX - mBmpShadowTopLeft.getHeight();
    canvas.drawBitmap(mBmpShadowTopLeft, left, top, null);

    // left top
    top += mBmpShadowTopLeft.getHeight();
    canvas.drawBitmap(mBmpShadowLeft_Top, left, top, null);

    // left center
    top += mBmpShadowLeft_Top.getHeight();
    right = leftBound - baseOffsetX - mBmpShadowLeft_Top.getWidth();
    bottom = bottomBound + scrollY - mBmpShadowLeft_Bottom.getHeight();
    // The center piece is stretched across and tiled down to fill exactly from below left_top to
    // where left_bottom begins, so the column fits any height.
    mTileable.stretchHorTileVerExactly(mBmpShadowLeft_Center, canvas, left, top, right + mBmpShadowLeft_Center
        .getWidth(), bottom, null);

    // left bottom
    top = bottom;
    canvas.drawBitmap(mBmpShadowLeft_Bottom, left, top, null);

    // left bottom corner
    top += mBmpShadowLeft_Bottom.getHeight();
    canvas.drawBitmap(mBmpShadowBottomLeft, left, top, null);

    // calculate common variables
    top = topBound - scrollX - mBmpShadowTopLeft.getHeight();
    // The top and bottom rows start just right of the top-left corner and end before the right
    // column.
    left = leftBound - baseOffsetX - mBmpShadowLeft_Top.getWidth() + mBmpShadowTopLeft.getWidth();

    // top center
    right = rightBound + baseOffsetY - mBmpShadowRight_Top.getWidth();
    // Tiled across to fill the exact span; the top row sits directly above topBound and the bottom
    // row directly below bottomBound.
    mTileable.tileHorExactlyStretchVer(mBmpShadowTop, canvas, left, top, right, top + mBmpShadowTop.getHeight(), null);

    // bottom center
    bottom = bottomBound + scrollY + mBmpShadowBottom.getHeight();
    mTileable.tileHorExactlyStretchVer(mBmpShadowBottom, canvas, left, bottomBound + scrollY, right, bottom, null);

    // right top corner
    top = topBound - scrollX - mBmpShadowTopLeft.getHeight();
    // The right column starts at this x; the right corners are shifted left by an edge width, so
    // they begin where the horizontal rows end when the edge widths match.
    left = rightBound + baseOffsetY;
    canvas.drawBitmap(mBmpShadowTopRight, left - mBmpShadowRight_Bottom.getWidth(), top, null);

    // right top
    top += mBmpShadowTopRight.getHeight();
    canvas.drawBitmap(mBmpShadowRight_Top, left, top, null);

    // right center
    top += mBmpShadowRight_Top.getHeight();
    bottom = bottomBound + scrollY - mBmpShadowRight_Bottom.getHeight();
    // Fills the gap between right_top and right_bottom the same way as the left center.
    mTileable.stretchHorTileVerExactly(mBmpShadowRight_Center, canvas, left, top,
        left + mBmpShadowLeft_Center.getWidth(), bottom, null);

    // right bottom
    top = bottom;
    canvas.drawBitmap(mBmpShadowRight_Bottom, left, top, null);

    // right bottom corner
    top += mBmpShadowLeft_Bottom.getHeight();
    canvas.drawBitmap(mBmpShadowBottomRight, left - mBmpShadowRight_Bottom.getWidth(), top, null);
  }

  /**
   * Draws nothing; all drawing happens in drawForeground.
   */
  @Override
  public void drawBackground(ICanvas canvas,
                             RectF rectangle,
                             RectF rect,
                             float left,
                             float top,
                             float right,
                             float bottom) {
  }

  @Override
  public int getPaddingLeft() {
    // Padding equals edge thickness, the room the shadow needs outside the artwork rect.
    return mBmpShadowLeft_Center.getWidth();
  }

  @Override
  public int getPaddingTop() {
    return mBmpShadowTop.getHeight();
  }

  @Override
  public int getPaddingRight() {
    return mBmpShadowRight_Center.getWidth();
  }

  @Override
  public int getPaddingBottom() {
    return mBmpShadowBottom.getHeight();
  }

  /**
   * Ignored, so the drawer looks the same for every group and page.
   */
  @Override
  public void setProjectGroup(GroupId projectGroup, int index) {
  }

  @Override
  public void setClippingMode(ClippingMode clippingMode) {
    // drawClipping reads this on every call, so a change applies to the next draw.
    this.mClippingMode = clippingMode;
  }

  @Override
  public ClippingMode getClippingMode() {
    return mClippingMode;
  }

  public static DataSource getAppResources() {
    return mAppResources;
  }

  public static void setAppResources(DataSource resources) {
    // Only drawers constructed after this call pick up the new resources.
    ArtworkDrawer.mAppResources = resources;
  }

}
