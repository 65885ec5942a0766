package de.brilaro.cewe.applib.core.ui.task.startscreen.views.background;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

/**
 * Contract for a scroll-driven background; the only implementation shown accepts only fixed
 * images, FIT_OUTSIDE scaling and the single-argument switch type.
 */
public interface IViewBackgroundiety {


    /**
     * Only FIT_OUTSIDE is accepted by ViewBackgroundiety; FILL throws NotYetImplementedException.
     */
    public enum ScaleType{
        FIT_OUTSIDE,
        FILL
    }

    /**
     * MOVE slides tiles with the scroll, FADE keeps them centred and blends the next tile in by
     * alpha.
     */
    public enum SwitchType{
        MOVE,
        FADE
    }


    /**
     * Set the scroll position.
     * @param internalScrollX 0 ... (numItems-1) * width
     * @param internalScrollY 0 ... (numItems-1) * height
     */
    void setScroll(float internalScrollX, float internalScrollY);

    /**
     * Returns x, if scroll was invoked earlier
     *
     * @return float
     */
    float getInternalScrollX();
    float getInternalScrollY();

    /**
     *
     * @param idRes R.drawable.Xyz
     * @param offsetX orientation independent offset
     * @param offsetY orientation independent offset
     * @param numX x items
     * @param numY y items
     */
    void setImage(int idRes, int offsetX, int offsetY, int numX, int numY, boolean fixed);
    /**
     * Same as the resource variant, but tiles are added synchronously instead of after a
     * background decode.
     */
    void setImage(Bitmap bmp, int offsetX, int offsetY, int numX, int numY, boolean fixed);
    void setSwitchType(SwitchType switchType);
    void setSwitchType(SwitchType switchType, int fromTileX, int fromTileY, int toTileX, int toTileY);
    void setScaleMode(ScaleType scaleType);

    /**
     * Returns true only when the offset actually changed, so callers can skip redundant redraws.
     */
    boolean setTileOffset(int offX, int offY);
    int getTileOffsetX();
    int getTileOffsetY();
    void destroy();

    /**
     * Rectangle of the tile under the current scroll, unrelocated; empty when no tile exists
     * there.
     */
    RectF getBackgroundRect();

    View getView();
}
