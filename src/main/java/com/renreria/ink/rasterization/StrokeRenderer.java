package com.renreria.ink.rasterization;

import android.util.Log;

import com.renreria.ink.geometry.WRect;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathChunk;
import com.renreria.ink.utils.Logger;

import java.nio.FloatBuffer;

/**
 *  Renders strokes and preliminary strokes into layers using an {@link InkCanvas}
 */
public class StrokeRenderer implements Disposable {


    private static final int PHASE_NONE = -1;
    private static final int PHASE_RESET = 0;
    private static final int PHASE_READY_TO_BEGIN = 1;
    private static final int PHASE_DRAWING = 2;
    private static final int PHASE_FINISHED = 3;

    private static final Logger logger = new Logger(StrokeRenderer.class, true);

    // Paint used during canvas operations, modified when drawing.
    private StrokePaint internalPaint;
    // Paint used only when drawing preliminary stroke
    private StrokePaint prelimPaint;

    private StrokePaint strokePaint;

    // Keep current state of drawing
    private int phase;

    private StrokeJoin strokeJoin;
    private StrokeJoin prelimJoin;
    private InkCanvas canvas;

    // Stride = number of FloatBuffer elements between adjacent points
    private int stride = 0;

    private Layer strokeLayer;
    private Layer strokeWithPreliminaryLayer;

    private boolean bNeedsBlending;
    private boolean bReadFromPrelimLayer;
    private int width;
    private int height;

    /**
     * Holds information about whether this stroke renderer is disposed or not.
     */
    private boolean disposed;

    /**
     * Indicates, if the stroke layer created by this renderer is managed by this renderer. If it is managed, this renderer will dispose the layer on its own disposal.
     */
    private boolean strokeLayerIsManaged;

    /**
     * Indicates, if the stroke layer with preliminary points created by this renderer is managed by this renderer. If it is managed, this renderer will dispose the layer on its own disposal.
     */
    private boolean strokeWithPreliminaryLayerIsManaged;

    private WRect drawnPointsArea = new WRect(),
                   drawnPrelimPointsArea = new WRect(),
                   lastPrelimArea = new WRect(),
                   totalStrokeArea = new WRect(),
                   strokeUpdatedArea = new WRect(),
                   strokeAndPrevPrelimArea = new WRect();

    private StrokeRenderer(InkCanvas inkCanvas, StrokePaint strokePaint) {
        this.canvas = inkCanvas;

        // internalPaint holds current paint with which canvas is drawing
        // so it should match latest drawn chunk and it also used for drawing prelim
        internalPaint = new StrokePaint();

        // strokePaint holds what user sets
        this.strokePaint = new StrokePaint();
        this.strokePaint.copy(strokePaint);

        strokeJoin = new StrokeJoin();
        prelimJoin = new StrokeJoin();

        // Prepare paint for prelim points
        prelimPaint = new StrokePaint();

        phase = PHASE_NONE;

        disposed = false;
        strokeLayerIsManaged = false;
        strokeWithPreliminaryLayerIsManaged = false;
    }

    /**
     * Creates {@link StrokeRenderer} for chunks with the specified parameters.
     *
     * @param inkCanvas {@link InkCanvas}
     * @param strokePaint {@link StrokePaint}
     * @param stride ex.: position formats are with stride 4 and pressure with  1 only
     * @param width of target layer which is used for "stroke" and "prelim stroke"
     * @param height of target layer which is used for "stroke" and "prelim stroke"
     */
    public StrokeRenderer(InkCanvas inkCanvas, StrokePaint strokePaint, int stride, int width, int height) {
        this(inkCanvas, strokePaint, width, height);
        // Stride is set after delegation because the width/height constructor chain does not take
        // it; without a stride, drawPoints overloads without one pass 0.
        this.stride = stride;
    }

    /**
     * Creates {@link StrokeRenderer} for chunks with the specified parameters.
     *
     * @param inkCanvas {@link InkCanvas}
     * @param strokePaint {@link StrokePaint}
     * @param width of target layer which is used for "stroke" and "prelim stroke"
     * @param height of target layer which is used for "stroke" and "prelim stroke"
     */
    public StrokeRenderer(InkCanvas inkCanvas, StrokePaint strokePaint, int width, int height) {
        this(inkCanvas, strokePaint);
        this.width = width;
        this.height = height;
    }

    private StrokeRenderer(InkCanvas inkCanvas, StrokePaint strokePaint, int stride) {
        this(inkCanvas, strokePaint);
        this.stride = stride;
    }

    /**
     * Creates {@link StrokeRenderer} for chunks with the specified parameters.
     *
     * @param inkCanvas {@link InkCanvas}
     * @param strokePaint {@link StrokePaint}
     * @param stride ex.: position formats are with stride 4 and pressure with  1 only
     * @param strokeLayer layer containing final strokes
     * @param strokeWithPreliminaryLayer layer containing final and prelim strokes
     */
    public StrokeRenderer(InkCanvas inkCanvas, StrokePaint strokePaint, int stride, Layer strokeLayer, Layer strokeWithPreliminaryLayer) {
        this(inkCanvas, strokePaint, strokeLayer, strokeWithPreliminaryLayer);
        this.stride = stride;
    }

    /**
     * Creates {@link StrokeRenderer} for chunks with the specified parameters.
     *
     * @param inkCanvas {@link InkCanvas}
     * @param strokePaint {@link StrokePaint}
     * @param strokeLayer layer containing final strokes
     * @param strokeWithPreliminaryLayer layer containing final and prelim strokes
     */
    public StrokeRenderer(InkCanvas inkCanvas, StrokePaint strokePaint, Layer strokeLayer, Layer strokeWithPreliminaryLayer) {
        this(inkCanvas, strokePaint);

        this.strokeLayer = strokeLayer;
        this.strokeWithPreliminaryLayer = strokeWithPreliminaryLayer;
    }

    /**
     * Resets the state of the stroke renderer.
     * Each stroke should be finished (see {@link #drawPoints(FloatBuffer, int, int, boolean)}
     * and {@link #drawPath(PathChunk, boolean)} must be called the last section of the stroke)
     * or canceled by calling reset().
     */
    public void reset() {
        checkIsDisposed();
        bReadFromPrelimLayer = false;
        // Resets states for canvas draw.
        drawnPointsArea.setNaN();
        drawnPrelimPointsArea.setNaN();
        lastPrelimArea.setNaN();
        totalStrokeArea.setNaN();
        bNeedsBlending = false;

        // The stroke layer is created here on demand with width and height. It is owned and later
        // disposed by this renderer only when it was created this way.
        validateStrokeLayer();
        canvas.clearLayer(strokeLayer);

        // The prelim layer is only cleared if it already exists; it is created lazily the first
        // time prelim points are drawn or blended.
        if (strokeWithPreliminaryLayer != null) {
            validateStrokeWithPreliminaryLayer();
            canvas.clearLayer(strokeWithPreliminaryLayer);
        }

        phase = PHASE_RESET;
    }

    /**
     * Adds a segment of a path to the stroke. (see {@link #drawPoints(FloatBuffer, int, int, boolean)})
     *
     * @param points
     * @param offset the index of the first point to be read
     * @param length the number of points to be read
     * @param end set to true if this is the last part of the stroke. Set to false otherwise.
     */
    public void drawPoints(FloatBuffer points, int offset, int length, boolean end) {
        drawPoints(points, offset, length, 0.0f, 1.0f, end);
    }

    /**
     * Adds a segment of a path to the stroke. (see {@link #drawPoints(FloatBuffer, int, int, boolean)})
     *
     * @param points
     * @param offset the index of the first point to be read
     * @param length the number of points to be read
     * @param stride the number of FloatBuffer elements between adjacent points
     * @param end set to true if this is the last part of the stroke. Set to false otherwise.
     */
    public void drawPoints(FloatBuffer points, int offset, int length, int stride, boolean end) {
        drawPoints(points, offset, length, stride, 0.0f, 1.0f, end);
    }

    /**
     * Adds a full path to the stroke. (see {@link #drawPoints(FloatBuffer, int, int, int, float, float, boolean)})
     *
     * @param pathChunk
     */
    public void drawFullPath(PathChunk pathChunk) {
        // renders all the path from the begin to the end
        drawPath(pathChunk, 0, 1.0f, true, true);
    }

    /**
     * Adds a segment of a path to the stroke. (see {@link #drawPoints(FloatBuffer, int, int, int, float, float, boolean)})
     *
     * {@link #drawFullPath(PathChunk)}, {@link #drawPath(PathChunk, float, float, boolean)} and {@link #drawPath(PathChunk, float, float, boolean, boolean)}
     * should not be mixed. Once started, the entire stroke should be drawn with the calls of the same method.
     *
     * @param pathChunk
     * @param end set to true if this is the last part of the stroke. Set to false otherwise.
     */
    public void drawPath(PathChunk pathChunk, boolean end) {
        drawPath(pathChunk, 0, 1.0f, false, end);
    }

    /**
     * Adds a segment of a path to the stroke. (see {@link #drawPath(PathChunk, float, float, boolean, boolean)})
     *
     * {@link #drawFullPath(PathChunk)}, {@link #drawPath(PathChunk, boolean)} and {@link #drawPath(PathChunk, float, float, boolean, boolean)}
     * should not be mixed. Once started, the entire stroke should be drawn with the calls of the same method.
     *
     * @param pathChunk
     * @param start The first rendered position on the path, in the range from 0 to 1
     * @param end The last rendered position on the path, in the range from 0 to 1
     * @param finishedPath set to true if this is the last part of the stroke. Set to false otherwise.
     */
    public void drawPath(PathChunk pathChunk, float start, float end, boolean finishedPath) {
        drawPath(pathChunk, start, end, false, finishedPath);
    }

    /**
     * Adds a segment of a path to draw a stroke.
     * <p/>
     * {@link #drawFullPath(PathChunk)}, {@link #drawPath(PathChunk, boolean)} and {@link #drawPath(PathChunk, float, float, boolean)}
     * should not be mixed. Once started, the entire stroke should be drawn with the calls of the same method.
     * <p/>
     * {@link #reset()} should be called before starting the new stroke
     *
     * @param pathChunk    {@link PathChunk}
     * @param start        The first rendered position on the path, in the range from 0 to 1
     * @param end          The last rendered position on the path, in the range from 0 to 1
     * @param fullPath     set to true to render all points of the pathChunk, false to render
     *                     only its added points
     * @param finishedPath set to true if this is the last part of the stroke. Set to false
     *                     otherwise. Use {@link #reset()} to cancel current stroke.
     */
    public void drawPath(PathChunk pathChunk, float start, float end, boolean fullPath, boolean finishedPath) {
        checkIsDisposed();

        int strideToUse = pathChunk.stride();
        FloatBuffer points;
        int offset;
        int length;

        // Check if we should use totalPoints or addedPoints
        if (fullPath) {
            length = pathChunk.totalPointsSize();
            offset = 0;
        }
        else {
            length = pathChunk.addedPointsSize();
            offset = pathChunk.position();
        }

        points = pathChunk.points();

        // if still working on previous path and starts new one, previous path has been already finished
        if (phase == PHASE_FINISHED
                || phase == PHASE_NONE) {
            // reset layers
            reset();
        }

        // Paint setup runs once per stroke, so a setStrokePaint call during a stroke only applies
        // to the next stroke.
        if (phase == PHASE_RESET) {
            strokeJoin.reset();

            internalPaint.copy(strokePaint);

            // Width and alpha come from the per-point data when the path format has those
            // properties, and otherwise from the fixed values in strokePaint.
            if (pathChunk.pathFormat().hasProperty(PathBuilder.PropertyName.Width)) {
                internalPaint.useVariableWidth();
            }
            else {
                internalPaint.setWidth(strokePaint.getWidth());
            }

            if (pathChunk.pathFormat().hasProperty(PathBuilder.PropertyName.Alpha)) {
                internalPaint.useVariableAlpha();
            }
            else {
                internalPaint.setAlpha(strokePaint.getAlphaAsFloat());
            }

            // this is paint for prelim stroke, same as internalPaint but with only an ending cap
            prelimPaint.copy(internalPaint);
            prelimPaint.setRoundCaps(false, true);

            phase = PHASE_READY_TO_BEGIN;
        }

        // A zero-length chunk changes no phase and draws nothing, so an empty call with
        // finishedPath true does not finish the stroke.
        if (length > 0) {
            // Before processing first chunk for the current stroke copy
            // previously processed area from prelim
            // so when reading stroke lastPrelimArea *needs* to be valid
            if (!bNeedsBlending) {
                strokeUpdatedArea.set(lastPrelimArea);
            }

            if (finishedPath) {
                // last chunk, has initial cap only if it is also the first one
                internalPaint.setRoundCaps(phase == PHASE_READY_TO_BEGIN, true);
                phase = PHASE_FINISHED;
            }
            else {
                // Middle chunks have no caps, so joined segments show no seams; the first
                // unfinished chunk gets only the start cap and moves the phase to PHASE_DRAWING.
                if (phase == PHASE_DRAWING) {
                    internalPaint.setRoundCaps(false, false);
                }
                else {
                    // we start with chunk, so tell it to begin with initial cap
                    internalPaint.setRoundCaps(true, false);
                    phase = PHASE_DRAWING;
                }
            }

            validateStrokeLayer();
            canvas.setTarget(strokeLayer);
            canvas.drawStroke(internalPaint, strokeJoin, points, offset, length, strideToUse, start, end);
            drawnPointsArea.union(strokeJoin.getDirtyArea());
            totalStrokeArea.union(strokeJoin.getDirtyArea());

            bNeedsBlending = true;
        }
    }

    /**
     * Adds a segment of a path to the stroke.
     *
     * Stroke can be drawn only with same calls of $drawPath or $drawPoints method, they cannot be mixed.
     *
     * Each stroke should be finished (drawFullPath should be used or drawPath/drawPoints must be
     * called the last section of the stroke) or canceled by calling reset().
     *
     *  ___________
     * |           |
     * |   _#####_ |
     * |  (_#####_)|
     * |___________|
     *
     * The initial cap should be shown only for the first drawn chunk, the end cap - only for the last
     * one. The middle sections should have no initial or ending cap.
     *
     * @param points
     */
    public void drawPoints(FloatBuffer points, int offset, int length, float start, float end, boolean finishedPath) {
        // Uses the stride given at construction, which is 0 unless a stride constructor was used.
        drawPoints(points, offset, length, stride, start, end, finishedPath);
    }

    /**
     * Adds a segment of a path to the stroke.
     *
     * Stroke can be drawn only with same calls of $drawPath or $drawPoints method, they cannot be mixed.
     *
     * Each stroke should be finished (drawFullPath should be used or drawPath/drawPoints must be
     * called the last section of the stroke) or canceled by calling reset().
     *
     *  ___________
     * |           |
     * |   _#####_ |
     * |  (_#####_)|
     * |___________|
     *
     * The initial cap should be shown only for the first drawn chunk, the end cap - only for the last
     * one. The middle sections should have no initial or ending cap.
     *
     * @param points
     */
    public void drawPoints(FloatBuffer points, int offset, int length, int stride, float start, float end, boolean finishedPath) {

        // checkIsDisposed must be up front as reset may be called right after it
        checkIsDisposed();

        FloatBuffer points1;
        int length1;

        points1 = points;
        length1 = length;

        // if still working on previous path and starts new one, previous path has been already finished
        if (phase == PHASE_FINISHED
                || phase == PHASE_NONE) {
            // reset layers
            reset();
        }

        if (phase == PHASE_RESET) {
            strokeJoin.reset();

            internalPaint.copy(strokePaint);

            // this is paint for prelim stroke, same as internalPaint but with only an ending cap
            prelimPaint.copy(internalPaint);
            prelimPaint.setRoundCaps(false, true);

            phase = PHASE_READY_TO_BEGIN;
        }

        if (length1 > 0) {
            // Before processing first chunk for the current stroke copy
            // previously processed area from prelim
            // so when reading stroke lastPrelimArea *needs* to be valid
            if (!bNeedsBlending) {
                strokeUpdatedArea.set(lastPrelimArea);
            }

            if (finishedPath) {
                // last chunk, has initial cap only if it is also the first one
                internalPaint.setRoundCaps(phase == PHASE_READY_TO_BEGIN, true);
                phase = PHASE_FINISHED;
            } else {
                if (phase == PHASE_DRAWING) {
                    internalPaint.setRoundCaps(false, false);
                } else {
                    // we start with next chunk, so tell it to begin with initial cap
                    internalPaint.setRoundCaps(true, false);
                    phase = PHASE_DRAWING;
                }
            }
            validateStrokeLayer();
            canvas.setTarget(strokeLayer);
            canvas.drawStroke(internalPaint, strokeJoin, points1, offset, length1, stride, start, end);
            // Accumulate dirty rect since stroke has been painted
            drawnPointsArea.union(strokeJoin.getDirtyArea());
            totalStrokeArea.union(strokeJoin.getDirtyArea());

            bNeedsBlending = true;
        }
    }

    private void validateStrokeLayer() {
        if (strokeLayer == null) {
            this.strokeLayer = canvas.createLayer(width, height);
            this.strokeLayerIsManaged = true;
        }
    }

    private void validateStrokeWithPreliminaryLayer() {
        if (strokeWithPreliminaryLayer == null) {
            this.strokeWithPreliminaryLayer = canvas.createLayer(width, height);
            this.strokeWithPreliminaryLayerIsManaged = true;
        }
    }

    /**
     * Previously added segment to the stroke will be redrawn, since prelim points may have changed.
     * Calling this method will also render prelim tip.
     *
     * @param points
     * @param offset int
     * @param length int
     */
    public void drawPrelimPoints(FloatBuffer points, int offset, int length) {
        drawPrelimPoints(points, offset, length, stride);
    }

    /**
     * Previously added segment to the stroke will be redrawn, since prelim points may have changed.
     * Calling this method will also render prelim tip.
     *
     * @param pathChunk
     */
    public void drawPrelimPoints(PathChunk pathChunk) {
        drawPrelimPoints(pathChunk.points(), pathChunk.position(), pathChunk.addedPointsSize(), pathChunk.stride());
    }

    /**
     * Previously added segment to the stroke will be redrawn, since prelim points may have changed.
     * Calling this method will also render prelim tip.
     *
     * @param points
     */
    public void drawPrelimPoints(FloatBuffer points, int offset, int length, int stride) {
        checkIsDisposed();

        // Previous stroke area + previous prelim area
        // union of those areas are valid *only* if that is area which should be rendered
        strokeAndPrevPrelimArea.set(drawnPointsArea);
        strokeAndPrevPrelimArea.union(lastPrelimArea);

        // strokeLayer contains the current stroke without prelim,
        // copy it over the previous stroke and prelim areas of strokeWithPreliminaryLayer
        validateStrokeLayer();
        validateStrokeWithPreliminaryLayer();
        canvas.setTarget(strokeWithPreliminaryLayer, strokeAndPrevPrelimArea);
        // OVERWRITE replaces the destination pixels in the clip instead of blending them, so a
        // stale prelim tip cannot show through.
        canvas.drawLayer(strokeLayer, null, BlendMode.BLENDMODE_OVERWRITE);

        // remove the clip rect set above before drawing the prelim stroke
        canvas.disableClipRect();

        // Add preliminary tip/last segment to last known state of stroke which is
        // already in strokeLayerWithPreliminary
        if (length > 0 && phase != PHASE_FINISHED) {
            if (!bNeedsBlending) {
                strokeUpdatedArea.set(lastPrelimArea);
            }

            // The prelim stroke continues from the current join state without changing it; working
            // on a copy keeps strokeJoin intact for the next real chunk, so the prelim tip can be
            // redrawn any number of times.
            prelimJoin.copy(strokeJoin);
            // no need to draw final stroke every time when prelim points are drawn
            // so draw prelim points on top of strokeWithPreliminary
            canvas.drawStroke(prelimPaint, prelimJoin, points, offset, length, stride, 0.0f, 1.0f);
            // Save area affected by prelim points for this stroke, so next time when prelim
            // is requested old prelim points can be cleared properly
            lastPrelimArea.set(prelimJoin.getDirtyArea());

            drawnPrelimPointsArea.union(lastPrelimArea);

            // update stroke updated area so one knows which part of strokeWithPreliminary is dirty and needs to be replaced
            strokeUpdatedArea.union(drawnPointsArea);
            strokeUpdatedArea.union(lastPrelimArea);

            // The drawn points have now been folded into strokeUpdatedArea, so they are cleared
            // here; the next drawPrelimPoints then only copies areas changed since this call.
            drawnPointsArea.setNaN();

            bReadFromPrelimLayer = true;
            bNeedsBlending = true;
        }
    }

    /**
     * Returns last affected area by stroke while calls drawPoints.
     *
     * @return WRect
     */
    public WRect getStrokeUpdatedArea() {
        // After any prelim drawing the updated area lives in strokeUpdatedArea; before that, only
        // the newly drawn stroke area is dirty.
        if (bReadFromPrelimLayer) {
            return strokeUpdatedArea;
        }

        return drawnPointsArea;
    }

    /**
     * Returns total affected area by stroke. This area is union of all
     * areas of stroke updated after calls of drawPoints.
     * Total area is reset by calling reset.
     *
     * @return WRect
     */
    public WRect getTotalArea() {
        return totalStrokeArea;
    }

    /**
     * Draw stroke/prelim into given layer.
     * Layer defined into argument can be different then layer defined in constructor.
     * this method *does not* reset stroke after blending.
     *
     * @param destinationLayer Defines the layer to render. Accepts null value, if not yet defined
     * @param blendMode Defines the blend mode to be used during the drawing operation.
     */
    public void blendStrokeUpdatedArea(Layer destinationLayer, BlendMode blendMode) {
        // if used prelim then read from that respective layer
        Layer source;
        WRect area;
        // The source is the prelim layer once prelim points have been drawn, so the blended output
        // shows the prelim tip as well.
        if (bReadFromPrelimLayer) {
            validateStrokeWithPreliminaryLayer();
            source = strokeWithPreliminaryLayer;
            area = strokeUpdatedArea;
        } else {
            validateStrokeLayer();
            source = strokeLayer;
            area = drawnPointsArea;
        }

        // With a null destination the canvas target is left unchanged, so the blend goes to
        // whatever layer was set last.
        if (destinationLayer != null) {
            canvas.setTarget(destinationLayer);
        }

        canvas.setClipRect(area);
        canvas.drawLayer(source, blendMode);

        // Clearing these areas marks the update as consumed; the next chunk or prelim call starts
        // a new dirty region. Stroke layers and totalStrokeArea are kept.
        drawnPointsArea.setNaN();
        drawnPrelimPointsArea.setNaN();
        bNeedsBlending = false;
    }

    /**
     * Draw stroke into given layer.
     * Layer defined into argument can be different then layer defined in the constructor.
     * Total stroke area will be blend.
     * This method *does not* reset stroke after blending.
     *
     * @param destinationLayer Defines the layer to render. Accepts null value, if not yet defined
     * @param blendMode Defines the blend mode to be used during the drawing operation.
     */
    public void blendStroke(Layer destinationLayer, BlendMode blendMode) {
        validateStrokeLayer();
        if (destinationLayer != null) {
            canvas.setTarget(destinationLayer);
        }

        // totalStrokeArea holds every chunk since the last reset, so this redraws the whole stroke
        // without prelim points.
        canvas.setClipRect(totalStrokeArea);
        canvas.drawLayer(strokeLayer, blendMode);
    }

    /**
     * Forcing usage of random seed. See {@link StrokeJoin#setUseSeed(boolean)}
     */
    public void setUseSeed(boolean boolValue) {
        strokeJoin.setUseSeed(boolValue);
    }

    /**
     * Setting seed value. See {@link StrokeJoin#setSeed(int)}
     */
    public void setSeed(int value) {
        strokeJoin.setSeed(value);
    }

    /**
     * Changes stroke paint. Updates object values. See {@link StrokePaint#copy(StrokePaint)}
     *
     * @param strokePaint New stroke paint.
     */
    public void setStrokePaint(StrokePaint strokePaint) {
        // The argument is copied, not kept, so later changes to the caller's object have no effect
        // until this is called again.
        this.strokePaint.copy(strokePaint);
    }

    /**
     * Gets stroke paint.
     *
     * @return Stroke paint.
     */
    public StrokePaint getStrokePaint() {
        // This returns the internal copy; changing it directly takes effect at the next stroke
        // start, just like setStrokePaint.
        return strokePaint;
    }

    private void checkIsDisposed() throws DisposableException {
        if(isDisposed()){
            throw new DisposableException("This StrokeRenderer has been already disposed.");
        }
    }

    @Override
    public boolean isDisposed() {
        if (!this.disposed) {
            boolean strokeLayerDisposed = this.strokeLayer != null && this.strokeLayer.isDisposed();
            boolean strokeWithPreliminaryLayerDisposed = this.strokeWithPreliminaryLayer != null && this.strokeWithPreliminaryLayer.isDisposed();
            // When the renderer manages both layers, only the stroke layer decides disposal.
            // Otherwise it counts as disposed if any layer it manages is disposed. A true result
            // is cached in the disposed field, so it never reverts to false.
            return this.disposed = (this.strokeLayerIsManaged && this.strokeWithPreliminaryLayerIsManaged) ? strokeLayerDisposed :
                    (this.strokeLayerIsManaged && strokeLayerDisposed) || (this.strokeWithPreliminaryLayerIsManaged && strokeWithPreliminaryLayerDisposed);
        }
        return true;
    }

    @Override
    public void dispose() throws DisposableException {

        // Disposing twice throws instead of being ignored.
        if (isDisposed()) {
            throw new DisposableException("This StrokeRenderer has been already disposed.");
        }

        // Only layers this renderer created are disposed; layers passed to the constructor remain
        // owned by the caller.
        if (this.strokeLayerIsManaged && this.strokeLayer != null && !this.strokeLayer.isDisposed()) {
            this.strokeLayer.dispose();
        }

        if (this.strokeWithPreliminaryLayerIsManaged && this.strokeWithPreliminaryLayer != null && !this.strokeWithPreliminaryLayer.isDisposed()) {
            this.strokeWithPreliminaryLayer.dispose();
        }

        this.disposed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // The warning only logs; layers are not released here, because disposal has to run on the
        // GL thread.
        if(!isDisposed()){
            Log.e("WILL", "Warning: An undisposed StrokeRenderer has been garbage collected, which may lead to memory leaks or an unexpected behaviour! Please do your own housekeeping: call StrokeRenderer.dispose() on the GL thread.");
        }
    }
}
