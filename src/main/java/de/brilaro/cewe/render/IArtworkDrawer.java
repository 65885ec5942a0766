package de.brilaro.cewe.render;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.wdyppm.v1.GroupId;

/**
 * An Interface to Draw the Background and foreground of an artwork like elements
 */
public interface IArtworkDrawer<Gfx> {
  /**
   * How to fill the clipping area, i.e. the area which will never bring pixels due to cropped or rotated or scaled out
   * content.
   */
  public enum ClippingMode {
    /**
     * NO_CLIPPING leaves the clipping area untouched. SOLID_COLOR paints it with the background
     * paint. TRANSPARENT clears it to transparent pixels.
     */
    NO_CLIPPING, SOLID_COLOR, TRANSPARENT
  }

  /**
   * Draw the background according to the ProjectGroup (if exists, currently not implemented)
   *
   * @param canvas
   * @param canvasRect
   * @param rect
   * @param left
   * @param top
   * @param valueX
   * @param valueY
   */
  public void drawBackground(Gfx canvas,
                             RectF canvasRect,
                             RectF rect,
                             float left,
                             float top,
                             float valueX,
                             float valueY);

  /**
   * Draws the foreground according to the ProjectGroup (if exists, currently not implemented). In this case it fills/draws the 4 rectangles around the
   * border of a canvas.
   *
   * @param canvas
   * @param canvasRect
   * @param rect
   * @param left
   * @param top
   * @param valueX
   * @param valueY
   */
  public void drawForeground(Gfx canvas, RectF canvasRect, RectF rect, float left, float top, float valueX, float valueY);

  /**
   * Pads left
   *
   * @return bitmap left width as padding in pixels
   */
  public int getPaddingLeft();

  /**
   * Padds top
   *
   * @return bitmap top width as padding in pixels
   */
  public int getPaddingTop();

  /**
   * Padds right
   *
   * @return bitmap right width as padding in pixels
   */
  public int getPaddingRight();

  /**
   * Padds bottom
   *
   * @return bitmap bottom width as padding in pixels
   */
  public int getPaddingBottom();

  /**
   * May load additional data or adjusts drawing for the project group and index. Note: not implemented yet
   *
   * @param projectGroup
   * @param pageNumber
   */
  public void setProjectGroup(GroupId projectGroup, int pageNumber);

  /**
   * Defines how the clipping area has to be filled. This area never shows pixels by any render element, the base
   * background is created here or nothing at all
   *
   * @param clippingMode
   */
  public void setClippingMode(IArtworkDrawer.ClippingMode clippingMode);

  /**
   * Gets the clipping mode
   */
  public IArtworkDrawer.ClippingMode getClippingMode();
}
