/*
 * Prerenders the fold overlay for a photoscreen cover and draws it around the editor's artwork.
 * The constructor calls updateFoldingRect. It reads the cover's bleed and cut planes and the frame
 * size, scales them into bitmap pixels and paints two bitmaps of bleed size. The foreground bitmap
 * gets shaded fold bands, strokes along the cut edges and a solid fill outside the folds; the
 * background bitmap gets plain white fold bands. drawBackground and drawForeground stretch these
 * bitmaps over the visible rect, and the band offsets from the cut's top left corner are kept for
 * callers. Calling updateFoldingRect again replaces the bitmaps, sizes and position list.
 */
package de.brilaro.cewe.photoscreen.render;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IShader;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.photoscreen.PhotoscreenEditor;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.NotYetImplementedException;

import java.util.ArrayList;
import java.util.List;

public class ArtworkDrawerPhotoscreen extends ArtworkDrawer {
    /**
     * Source of the document planes and the construction manual read on every rebuild.
     */
    private PhotoscreenEditor mEditor;
    /**
     * Bleed inset width times the scale factor, truncated to int; also the pixel width of both
     * bitmaps.
     */
    private int                  targetWidth;
    private int                  targetHeight;
    /**
     * Thickness of each fold band in bitmap pixels, taken from the frame size.
     */
    private float                mFrameSize;

    /**
     * Foreground overlay holding the shaded bands, the edge strokes and the solid outer fill.
     */
    private IBitmap        mBmpFolded;
    /**
     * Background layer holding only the white fold bands, drawn beneath the artwork.
     */
    private IBitmap        mBmpFoldBackground;
    /**
     * Covers a whole bitmap, so each draw call stretches the full bitmap onto the destination
     * rect.
     */
    private Rect           mBmpFoldedRectSrc;
    /**
     * Filled in the order top, bottom, left, right, each relative to the cut area's top left
     * corner.
     */
    private List<FoldingRectPosition> foldingRectPositions;
    /**
     * Width of the light lines drawn along the four cut edges.
     */
    private float mDipStrokeWidth;

    public ArtworkDrawerPhotoscreen(IGraphics graphics, CWResources resources, float viewportToBitmapScaleFactor, PhotoscreenEditor editor, float dipStrokeWidth) {
        super(graphics, resources, viewportToBitmapScaleFactor);
        mEditor = editor;
        mDipStrokeWidth = dipStrokeWidth;
        // The bitmaps must exist before any draw call, so they are built here at construction.
        updateFoldingRect(graphics, viewportToBitmapScaleFactor);
    }

    /**
     * Builds a new list and new bitmaps on each call, so a list fetched earlier from
     * getFoldingRectPositions is not updated.
     */
    public void updateFoldingRect(IGraphics graphics, float viewportToBitmapScaleFactor) {
        foldingRectPositions = new ArrayList<>();

        ProjectDocument document = mEditor.getDocument();
        Plane plane = document.getPlane(GroupId.Cover, PlaneType.SinglePageBleed);
        de.brilaro.cewe.wdyppm.v1.Rect cutRect = mEditor.getDocument().getPlane(GroupId.Cover, PlaneType.SinglePageCut).getInset();
        de.brilaro.cewe.wdyppm.v1.Rect rect = plane.getInset();
        float width = rect.getWidth();
        float height = rect.getHeight();

        // The frame size is converted to tenths of a millimetre and then scaled by the same factor
        // as the plane insets.
        float frameSizeInTenthsOfAMillimeter = mEditor.getConstructionManual().getEditor().getFrame().getFrameSize().getAs(Scalar.UnitLength.TenthsOfAMillimeter).floatValue();

        try {

            targetWidth = (int) (width * viewportToBitmapScaleFactor);
            targetHeight = (int) (height * viewportToBitmapScaleFactor);
            int cutWidth = (int) (cutRect.getWidth() * viewportToBitmapScaleFactor);
            int cutHeight = (int) (cutRect.getHeight() * viewportToBitmapScaleFactor);
            // Centres the cut area inside the bleed; e.g. a bleed of 1100 px and a cut of 1000 px
            // give cutX 50. The int division drops the half pixel when the difference is odd.
            float cutX = (targetWidth - cutWidth) / 2;
            float cutY = (targetHeight - cutHeight) / 2;
            float foldSize = frameSizeInTenthsOfAMillimeter * viewportToBitmapScaleFactor;

            mFrameSize = foldSize;

            mBmpFoldedRectSrc = new Rect(0, 0, targetWidth, targetHeight);

            // Update Folded Bitmap
            mBmpFolded = graphics.createBitmap(targetWidth, targetHeight);
            mBmpFoldBackground = graphics.createBitmap(targetWidth, targetHeight);
            ICanvas canvasFolded = graphics.createCanvas(mBmpFolded);
            ICanvas canvasFoldBackground = graphics.createCanvas(mBmpFoldBackground);
            IPaint mFoldedPaint = graphics.createPaint();
            mFoldedPaint.setColor(0xffffffff);
            IPaint paintFoldTop = graphics.createPaint();
            // The gradient runs along the vertical axis; CLAMP holds its end colours outside its
            // span.
            paintFoldTop.setShader(graphics.createLinearGradient(0, 0, 0, foldSize, 0x22888888, 0x44000000, IShader.TileMode.CLAMP));
            float top = cutY - foldSize;
            float bottom = cutY;
            float left = cutX;
            float right = cutX + cutWidth;
            canvasFolded.drawRect(left, top, right, bottom, paintFoldTop);
            canvasFoldBackground.drawRect(left, top, right, bottom, mFoldedPaint);

            //Stroke
            IPaint paintStroke = graphics.createPaint();
            paintStroke.setStrokeWidth(mDipStrokeWidth);
            paintStroke.setColor(0x77ffffff);
            canvasFolded.drawLine(left, bottom, right, bottom, paintStroke);
            // fold positions are relative to the top left corner of the cut area
            foldingRectPositions.add(new FoldingRectPosition(left - left, top - bottom, right - left, bottom - bottom));

            IPaint paintFoldBottom = graphics.createPaint();
            paintFoldBottom.setShader(graphics.createLinearGradient(0, targetHeight - foldSize, 0, targetHeight, 0x44000000, 0x22888888, IShader.TileMode.CLAMP));
            // The cut area's bottom edge, where the bottom band starts.
            float topBottomPart = cutY + cutHeight;
            bottom = cutY + cutHeight + foldSize;
            canvasFolded.drawRect(left, bottom, right, topBottomPart, paintFoldBottom);
            canvasFoldBackground.drawRect(left, bottom, right, topBottomPart, mFoldedPaint);

            //Stroke
            IPaint paintBottomFoldStroke = graphics.createPaint();
            paintBottomFoldStroke.setStrokeWidth(mDipStrokeWidth);
            paintBottomFoldStroke.setColor(0x77ffffff);
            canvasFolded.drawLine(left, topBottomPart, right, topBottomPart, paintBottomFoldStroke);
            // With the same numbers the bottom band spans y 850 to 890 and is stored as (0, 800,
            // 1000, 840).
            foldingRectPositions.add(new FoldingRectPosition(left - left, topBottomPart - cutY, right - left, bottom - cutY));


            IPaint paintFoldLeft = graphics.createPaint();
            paintFoldLeft.setShader(graphics.createLinearGradient(0, 0, foldSize, 0, 0x22888888, 0x44000000, IShader.TileMode.CLAMP));
            // The side bands reuse the cut's vertical span, so the corners are not covered by any
            // band.
            right = cutX;
            left = cutX - foldSize;
            top = cutY;
            bottom = topBottomPart;
            canvasFolded.drawRect(left, top, right, bottom, paintFoldLeft);
            canvasFoldBackground.drawRect(left, top, right, bottom, mFoldedPaint);

            //Stroke
            IPaint paintFoldLeftStroke = graphics.createPaint();
            paintFoldLeftStroke.setStrokeWidth(mDipStrokeWidth);
            paintFoldLeftStroke.setColor(0x77ffffff);
            canvasFolded.drawLine(right, top, right, bottom, paintFoldLeftStroke);
            // Stored as (-40, 0, 0, 800) for the numbers above.
            foldingRectPositions.add(new FoldingRectPosition(left - right, top - top, right - right, bottom - top));

            IPaint paintFoldRight = graphics.createPaint();
            paintFoldRight.setShader(graphics.createLinearGradient(targetWidth - foldSize, 0, targetWidth, 0, 0x44000000, 0x22888888, IShader.TileMode.CLAMP));
            left = cutX + cutWidth;
            right = cutX + cutWidth + foldSize;
            canvasFolded.drawRect(left, top, right, bottom, paintFoldRight);
            canvasFoldBackground.drawRect(left, top, right, bottom, mFoldedPaint);

            //Stroke
            IPaint paintFoldRightStroke = graphics.createPaint();
            paintFoldRightStroke.setStrokeWidth(mDipStrokeWidth);
            paintFoldRightStroke.setColor(0x77ffffff);
            canvasFolded.drawLine(left, top, left, bottom, paintFoldRightStroke);
            // Stored as (1000, 0, 1040, 800) for the numbers above.
            foldingRectPositions.add(new FoldingRectPosition(left - cutX, top - top, right - cutX, bottom - top));

            // The four corner squares beyond the cut corners get the solid background paint on
            // both bitmaps.
            canvasFolded.drawRect(cutX, cutY, cutX - foldSize, cutY - foldSize, mPaintBackgroundSolid);
            canvasFoldBackground.drawRect(cutX, cutY, cutX - foldSize, cutY - foldSize, mPaintBackgroundSolid);
            canvasFolded.drawRect(cutX, cutY + cutHeight, cutX - foldSize, cutY + cutHeight + foldSize, mPaintBackgroundSolid);
            canvasFoldBackground.drawRect(cutX, cutY + cutHeight, cutX - foldSize, cutY + cutHeight + foldSize, mPaintBackgroundSolid);
            canvasFolded.drawRect(cutX + cutWidth, cutY + cutHeight, cutX + cutWidth + foldSize, cutY + cutHeight + foldSize, mPaintBackgroundSolid);
            canvasFoldBackground.drawRect(cutX + cutWidth, cutY + cutHeight, cutX + cutWidth + foldSize, cutY + cutHeight + foldSize, mPaintBackgroundSolid);
            canvasFolded.drawRect(cutX + cutWidth, cutY, cutX + cutWidth + foldSize, cutY - foldSize, mPaintBackgroundSolid);
            canvasFoldBackground.drawRect(cutX + cutWidth, cutY, cutX + cutWidth + foldSize, cutY - foldSize, mPaintBackgroundSolid);
            // The four outer margins beyond the fold bands are filled only on the foreground
            // bitmap, covering anything outside the bands.
            left = 0;
            right = targetWidth;
            canvasFolded.drawRect(left, 0, right, cutY - foldSize, mPaintBackgroundSolid);
            left = 0;
            right = cutX - foldSize;
            canvasFolded.drawRect(left, left, right, targetHeight, mPaintBackgroundSolid);
            left = 0;
            top = cutY + cutHeight + foldSize;
            right = targetWidth;
            bottom = targetHeight;
            canvasFolded.drawRect(left, top, right, bottom, mPaintBackgroundSolid);
            left = cutX + cutWidth + foldSize;
            top = 0;
            right = targetWidth;
            bottom = targetHeight;
            canvasFolded.drawRect(left, top, right, bottom, mPaintBackgroundSolid);

        } catch (Exception e2) {
            e2.printStackTrace();
            throw new RuntimeException(e2);
        }
    }

    @Override
    public void drawForeground(ICanvas canvas, RectF rectVisibleCropped, RectF rectToZoom, float
            transX, float transY, float scaleX, float scaleY) {
        // The base class clipping is drawn first, and the fold overlay is drawn on top of it.
        super.drawClipping(canvas, rectVisibleCropped, transX, transY, scaleX, scaleY);
        // Main Folded Image
        canvas.drawBitmap(mBmpFolded, mBmpFoldedRectSrc, rectVisibleCropped, null);
    }

    @Override
    public void drawBackground(ICanvas canvas, RectF rectVisibleCropped, RectF rectToZoom, float
            transX, float transY, float scaleX, float scaleY) {
        // Uses the same source and destination rects as drawForeground, so the white bands line up
        // with the shaded ones.
        canvas.drawBitmap(mBmpFoldBackground, mBmpFoldedRectSrc, rectVisibleCropped, null);
    }

    /**
     * Returns the live list, which the next updateFoldingRect call replaces.
     */
    public List<FoldingRectPosition> getFoldingRectPositions() {
        return foldingRectPositions;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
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
}
