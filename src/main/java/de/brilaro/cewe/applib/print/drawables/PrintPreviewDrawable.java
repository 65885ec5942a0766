/*
 * Draws a still preview of a print: the base class gets a bitmap from createRenderBitmap, sized
 * for the rendering area, and drawRenderBitmap stretches it into the view-port rectangle. A render
 * state is accepted only when it matches the current print.
 */
package de.brilaro.cewe.applib.print.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brilaro.wdg.IBitmap;

import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrintProduction;
import de.brilaro.core.math.Vec2f;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;

import std.datasource.DataSourcePool;

public class PrintPreviewDrawable extends AbsPrintDrawable {

    public PrintPreviewDrawable(Context context) {
        super(context);
    }

    @Override
    protected synchronized boolean isValidRenderState(RenderState newRenderState) {
        // A state is valid only if the base check passes, it is non-null and its image descriptor
        // matches the current print, so a state built for another print is rejected.
        return super.isValidRenderState(newRenderState) && newRenderState != null
                && newRenderState.matchesImageDescriptor(getPrint());
    }

    @Override
    protected IBitmap createRenderBitmap(DataSourcePool dsp, Print print, Vec2f renderingAreaSize)
            throws InterruptedException, IOException {
        return UtilPrintProduction.getPrintPreviewBitmap(AndroidGraphics.getInstance(), mCwResources, dsp, print,
                renderingAreaSize);
    }

    @Override
    protected void drawRenderBitmap(Canvas canvas, Print print, Bitmap rendering) {

        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAlpha(getAlpha());
        // Passing null as the source rectangle draws the whole bitmap scaled into this target,
        // with bitmap filtering and the drawable's current alpha.
        RectF target = getViewPortRect(getBounds(), rendering);

	    canvas.drawBitmap(rendering, null, target, p);
    }


}
