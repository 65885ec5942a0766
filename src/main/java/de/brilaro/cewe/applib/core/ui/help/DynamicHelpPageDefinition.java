package de.brilaro.cewe.applib.core.ui.help;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * This abstract class defines the content of the Dynamic Help
 *
 */
public abstract class DynamicHelpPageDefinition
{
    private int mHelpTextRes;

    /**
     * Hidden so every page must be built with a text resource.
     */
    @SuppressWarnings("unused") private DynamicHelpPageDefinition()
    {
    }

    /**
     * This class defines a Dynamic Help UI element
     * @param textRes
     *         The string resource of the help text
     */
    public DynamicHelpPageDefinition(int textRes)
    {
        mHelpTextRes = textRes;
    }

    /**
     * Returns the reference to the R.string value
     */
    public int getHelpTextRes()
    {
        return mHelpTextRes;
    }

    /**
     * Use the canvas to highlight the particular user interface.
     * @param canvas
     *         Canvas
     * @param paint
     *         Paint used by the painter
     */
    public abstract void drawHighlight(Canvas canvas, Paint paint);

    /**
     * Delivers the bounds of the part of the screen to highlight.
     */
    public abstract RectF getHighlightBoundaries();

}
