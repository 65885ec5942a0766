package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IRegion;

import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

import std.concurrent.TransferableLock;

/**
 * One drawable item of the editor with its own preparation, high resolution, animation and error
 * state.
 */
public interface IRenderElement
{
     /**
     * clip rect will be thread safe, because is called from drawing thread
     */
    void addClipRect(ICanvas canvas, IRegion.Op op);

     /**
     * preparation will be done before
     */
    float getPreviewAspectRatio();

    void enableCreateAnim();

    void enableDestroyAnim();

    void disableContentSetAnim();

    void disableContentRemAnim();

    void updateEntangledAreas();

    void setAnimationsEnabled(boolean animationsEnabled);

    //TODO delete(dirty editor) cant remove from engine cause, its possible that more than one IRenderObjects refer to it!? we want to set to delete(dirty editor) when empty
    void destroy();

    boolean isDestroyed();

    void setProjectOrientation(UtilWDYPPM.Orientation orientation);

    void invalidateBuffer(float resScale) throws Exception;

    void setVisible(boolean visible);

    boolean getExpensiveEffectsEnabled();

    void setExpensiveEffectsEnabled(boolean isExpensiveEffectsEnabled);

    Throwable getError();

    void setToError();

    boolean isError();

    void setToWarning();

    boolean isWarning();

    void resetErrorAndWarning();

    boolean isDestroyingOrDestroyed();

    boolean isRenderBufferTransparent();

    int getRenderOrder();

    void setRenderOrder(int renderOrder);

    boolean isPreparing();

    TransferableLock getPreparationMetaLock();

    /**
     * The preparation lock methods guard prepare; a caller that locks must unlock, and tryLock
     * returns false instead of waiting.
     */
    void lockPreparation();

    void unlockPreparation();

    boolean tryLockPreparation();

    void lockPreparationInterruptibly()throws InterruptedException;

    boolean cancelPreparation();

    void setSwapRenderElement(ISwapElement swapRenderElement);

    ISwapElement getSwapRenderElement();

    void clearSwapRenderElement();

    boolean isBufferInvalidateNeeded();

    /**
     * returns true, if preview is valid
     *
     * @param resScale state when renderPreview() will be called
     */
    boolean isPrepareNeeded(float resScale);

    /**
     * Returns true, if HighRes is needed and High Res will be created
     *
     * @param resScale state when createHighRes() will be called
     */
    boolean isHighResNeeded(float resScale);

    /**
     * returns true, if High Res exists and is usable
     */
    boolean isHighResReady(float resScale);

    /**
     * Renders a preview with a specific size
     */
    void prepare(float resScale, boolean isAuthoritative) throws Throwable;

    void renderHighRes(float invalidateCacheResScale) throws Exception;

    /**
     * renders high quality
     */
    boolean render(ICanvas canvas, float resScale, RenderMode renderMode) throws Exception;

    /**
     * Unlike render, it takes a float alpha and throws no checked exception.
     */
    void renderPreview(ICanvas canvas, float resScale, float dstAlpha, boolean useMipMapping);

    void resetAnimations();

    String getId();

    /**
     * Folie, Bild,..
     */
    boolean isEmpty();

    void setDrawingOnTop(DrawOnTopMode drawOnTopMode);

    /**
     * Selects which drawing path render takes: overlay, clipped, or preview.
     */
    enum RenderMode
    {
        RENDER_AS_OVERLAY, RENDER_CLIPPED, PREVIEW
    }

    void setDrawEmptyPlaceholders(boolean isDrawEmptyPlaceholders);

    void setDrawEmptyBorders(boolean isDrawEmptyBorders);

    /**
     * Makes only sense for AbsRenderElementChild
     */
    void setForceHighRes(boolean isForceHighRes);

    enum DrawOnTopMode
    {
        MODE_NONE, MODE_INVERSE_CONTOUR, MODE_DRAW
    }

    /**
     * Makes only sense for AbsRenderElementChild
     */
    void setForceDrawEmptyPlaceholder(boolean isForceDrawEmptyPlaceholder);

    void setForceDrawLoadingPlaceholder(boolean isForceDrawLoadingPlaceholder);

    boolean isForceDrawLoadingPlaceholder();

    void setBorderSettingsPreview(BorderSettings borderSettings);

}
