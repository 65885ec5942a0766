/*
 * Draws a rectangular zone in an Area's local coordinates. When mVisible is true it draws a filled
 * background, two sets of 45-degree stripes and a stroked outline. When it is false it draws only
 * a plain opaque fill. Stripe spacing and stroke width are divided by viewScale on every frame.
 * The rest of the IRenderElement contract is fixed answers or no-ops: there is no preparation,
 * high-res pass, buffer, swap element or animation, so render is the only drawing path.
 * getPreviewAspectRatio throws, so callers must not ask this element for one.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IRegion;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

import java.io.IOException;

import std.concurrent.TransferableLock;

public class RE_KeepOutZone implements IRenderElement {

    private final Area mArea;
    private final IPaint mPaintBG;
    private final IPaint mPaintStripes;
    /**
     * Stripe spacing at a view scale of 1, converted once from 14 dip; render divides it by
     * viewScale each frame.
     */
    private final float mStipesMargin;
    /**
     * Stripe stroke width at a view scale of 1, divided by viewScale in render just like the
     * spacing.
     */
    private final float mStrokeWidth;
    private final IPaint mPaintRect;
    protected IGraphics mGraphics;
    /**
     * Returned by getPreparationMetaLock; the lock, tryLock and unlock methods of this class never
     * touch it.
     */
    protected TransferableLock mPrepMLock = new TransferableLock();
    private int mRenderOrder = 0;
    private boolean mIsDestroyed;
    /**
     * Defaults to false, so render draws only the plain fill until setVisible(true) is called.
     */
    private boolean mVisible;

    public RE_KeepOutZone(IGraphics graphics, Area area) {
        mGraphics = graphics;
        mArea = area;

        mPaintBG = graphics.createPaint();
        mPaintBG.setColor(0xFFFFFFEB);

        mPaintStripes = mGraphics.createPaint();
        mPaintStripes.setColor(0xFFE2E2E2);
        mStipesMargin = UIProperties.dipToSubPix(14);
        mStrokeWidth = UIProperties.dipToSubPix(2f);

        mPaintRect = mGraphics.createPaint();
        mPaintRect.setColor(0xFFE2E2E2);
        mPaintRect.setStyle(IPaint.Style.STROKE);

        // The outline width is set once here and, unlike the stripe width, is not divided by
        // viewScale in render.
        mPaintRect.setStrokeWidth(UIProperties.dipToSubPix(3f));
    }

    @Override
    public String getId() {
        return mArea.getId();
    }

    @Override
    public boolean render(ICanvas canvas, float viewScale, RenderMode renderMode) throws Exception {
        // save and restore enclose the translate, so the area-local origin does not leak into
        // later elements drawn on the same canvas.
        canvas.save();

        canvas.translate(mArea.getLeft(), mArea.getTop());

        if (mVisible) {
            // The colour is set again on every visible frame because the invisible branch
            // overwrites the colour on this same paint object.
            mPaintBG.setColor(0xFFFFFFEB);
            canvas.drawRect(0, 0, mArea.getWidth(), mArea.getHeight(), mPaintBG);

            // Example: with the 14 dip spacing and viewScale 2, the margin is halved, so stripes
            // keep the same on-screen spacing when zoomed.
            mPaintStripes.setStrokeWidth(mStrokeWidth / viewScale);
            float margin = mStipesMargin / viewScale;
            float w = mArea.getWidth();
            float h = mArea.getHeight();
            // px is a float, so a fractional margin such as 0.7 still advances it by the exact
            // on-screen spacing at any viewScale.
            // Each stripe runs at 45 degrees from the top edge and is clipped to the shorter of
            // the remaining width and the height.
            for (float px = 0; px < w; px += margin) {
                // Example with w=100 and h=40: at px=10, wo=40 and the line ends on the bottom
                // edge at (50,40); at px=80, wo=20 and it ends on the right edge at (100,20).
                float wo = Math.min(h, w - px);
                canvas.drawLine(px, 0, px + wo, wo, mPaintStripes);
            }
            // Second set of stripes starts on the left edge, so together with the first loop the
            // 45-degree stripes cover the whole rectangle. py is a float for the same reason as
            // px.
            for (float py = 0; py < h; py += margin) {
                float ho = Math.min(w, h - py);
                // ho is bounded by both w and h-py, so each stripe ends on the right or bottom
                // edge. Example with w=100 and h=40: at py=30, ho=10 and the line runs from (0,30)
                // to (10,40).
                canvas.drawLine(0, py, ho, ho + py, mPaintStripes);
            }
            // The outline is drawn last so it covers the clipped ends of the stripes.
            canvas.drawRect(0, 0, mArea.getWidth(), mArea.getHeight(), mPaintRect);
        } else {
            // A hidden zone still covers its rectangle with an opaque fill; it has no stripes and
            // no outline.
            mPaintBG.setColor(0xFFFFFFFF);
            canvas.drawRect(0, 0, mArea.getWidth(), mArea.getHeight(), mPaintBG);
        }

        canvas.restore();
        return false;
    }

    @Override
    public void destroy() {
        // Destroying only sets the flag; nothing is released, and both isDestroyingOrDestroyed and
        // isDestroyed report this same flag.
        mIsDestroyed = true;
    }

    @Override
    public boolean isDestroyingOrDestroyed() {
        return mIsDestroyed;
    }

    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    @Override
    public void setRenderOrder(int renderOrder) {
        mRenderOrder = renderOrder;
    }

    @Override
    public int getRenderOrder() {
        return mRenderOrder;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isForceDrawLoadingPlaceholder() {
        return false;
    }

    @Override
    public void setForceDrawLoadingPlaceholder(boolean forceDrawLoadingPlaceholder) {

    }

    @Override
    public void setForceDrawEmptyPlaceholder(boolean forceDrawEmptyPlaceholder) {

    }

    @Override
    public void enableCreateAnim() {

    }

    @Override
    public void disableContentSetAnim() {

    }

    @Override
    public void disableContentRemAnim() {

    }

    @Override
    public void enableDestroyAnim() {

    }

    @Override
    public void setAnimationsEnabled(boolean animationsEnabled) {

    }

    @Override
    public void resetAnimations() {

    }

    @Override
    public void setDrawEmptyPlaceholders(boolean doDraw) {

    }

    @Override
    public void setDrawEmptyBorders(boolean doDraw) {

    }

    @Override
    public void addClipRect(ICanvas dst, IRegion.Op operator) {

    }

    @Override
    public void updateEntangledAreas() {

    }

    @Override
    public void setProjectOrientation(UtilWDYPPM.Orientation orientation) {

    }

    @Override
    public void setBorderSettingsPreview(BorderSettings borderSettingsPreview) {

    }

    @Override
    public TransferableLock getPreparationMetaLock() {
        return mPrepMLock;
    }

    @Override
    public void lockPreparation() {

    }

    @Override
    public void lockPreparationInterruptibly() throws InterruptedException {

    }

    @Override
    public boolean tryLockPreparation() {
        // Reports success without taking a lock; lockPreparation and unlockPreparation do nothing
        // either.
        return true;
    }

    @Override
    public void unlockPreparation() {

    }

    @Override
    public boolean cancelPreparation() {
        return false;
    }

    @Override
    public ISwapElement getSwapRenderElement() {
        return null;
    }

    @Override
    public void setSwapRenderElement(ISwapElement obj) {

    }

    @Override
    public void clearSwapRenderElement() {

    }

    @Override
    public void setForceHighRes(boolean forceHighRes) {

    }

    @Override
    public boolean isPreparing() {
        return false;
    }

    @Override
    public void prepare(float resScale, boolean animationIsRunning) throws IOException {

    }

    @Override
    public boolean isPrepareNeeded(float viewScale) {
        return false;
    }

    @Override
    public boolean isHighResNeeded(float viewScale) {
        return false;
    }

    @Override
    public boolean isHighResReady(float viewScale) {
        // Always reports high-res as ready, and isHighResNeeded is always false, so there is no
        // high-res pass to wait for.
        return true;
    }

    @Override
    public void renderHighRes(float viewScale) throws Exception {

    }

    @Override
    public float getPreviewAspectRatio() {
        // This element has no preview, so it throws instead of returning a ratio.
        throw new IllegalStateException();
    }

    @Override
    public void renderPreview(ICanvas dst, float width, float height, boolean usePlacholderForecGridLayout) {

    }

    @Override
    public void setToError() {

    }

    @Override
    public void setToWarning() {

    }

    @Override
    public void resetErrorAndWarning() {

    }

    @Override
    public boolean isError() {
        return false;
    }

    @Override
    public boolean isWarning() {
        return false;
    }

    @Override
    public Throwable getError() {
        return null;
    }

    @Override
    public void invalidateBuffer(float viewScale) throws Exception {

    }

    @Override
    public boolean isBufferInvalidateNeeded() {
        return false;
    }

    @Override
    public void setDrawingOnTop(DrawOnTopMode isDrawingOnTop) {

    }

    @Override
    public void setVisible(boolean visible) {
        // Takes effect on the next render call, which chooses between the striped drawing and the
        // plain fill.
        mVisible = visible;
    }

    @Override
    public boolean isRenderBufferTransparent() {
        return false;
    }

    @Override
    public void setExpensiveEffectsEnabled(boolean expensiveEffectsEnabled) {

    }

    @Override
    public boolean getExpensiveEffectsEnabled() {
        return true;
    }
}
