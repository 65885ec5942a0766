/*
 * Turns touch input into ink strokes drawn on a TextureView with the renreria ink library, and
 * stores each stroke as cubic curves in a Drawing with undo and redo history. Each touch event is
 * handed to one single-thread executor, which builds and smooths the path and draws a frame while
 * the UI thread waits on a monitor for it to finish. When a stroke ends, its boundary becomes
 * curves in the Drawing; the Drawing is redrawn into a bitmap, uploaded to the drawing layer, and
 * a history snapshot is pushed. GL layers are created on the executor when the surface appears or
 * resizes, and freed on it when the surface is destroyed or destroy() runs. The executor comes
 * from a field initializer, which runs before the constructor body, so the constructor can already
 * use it.
 */
package de.brilaro.renreria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renreria.ink.boundary.Boundary;
import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.path.SpeedPathBuilder;
import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.rasterization.InkCanvas;
import com.renreria.ink.rasterization.Layer;
import com.renreria.ink.rasterization.SolidColorBrush;
import com.renreria.ink.rasterization.StrokeBrush;
import com.renreria.ink.rasterization.StrokePaint;
import com.renreria.ink.rasterization.StrokeRenderer;
import com.renreria.ink.rendering.EGLRenderingContext;
import com.renreria.ink.smooth.MultiChannelSmoothener;

import de.brilaro.renreria.model.Curve;
import de.brilaro.renreria.model.Drawing;
import de.brilaro.renreria.model.PenSettings;
import de.brilaro.renreria.model.Stroke;
import de.brilaro.wdg.android.AndroidCanvas;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class DrawingArea4 implements IDrawingArea {
	private PenSettings currentPen;
	private Context context;
	private TextureView drawingArea;

	private SpeedPathBuilder pathBuilder;
	private MultiChannelSmoothener smoothener;

	private RelativeLayout mainLayout;
	private Drawing currentDrawing;
	/**
	 * Floats per path point, as reported by the path builder; it sets how many smoothing channels
	 * exist.
	 */
	private int pathStride;

	private DrawingToolbar drawingToolbar = null;


	private boolean doSmoothing = true;
	private boolean smoothAll = false;
	/**
	 * Set on ACTION_DOWN from the pen; drawFrame uses it to pick between drawing onto tempLayer
	 * and erasing from drawingLayer.
	 */
	private boolean strokeErasing;

	private volatile boolean waitForFrame = false;


	private InkCanvas inkCanvas;
	private Layer viewLayer;
	private Layer backgroundLayer;
	private Layer drawingLayer;
	private Layer tempLayer;
	private StrokeBrush strokeBrush;
	private StrokePaint strokePaint;
	private StrokeRenderer strokeRenderer;

	/**
	 * Monitor the UI thread waits on in onTouch until BuildPathRunnable has drawn the frame and
	 * calls notify.
	 */
	private Object signal = new Object();



	/**
	 * ARGB_8888 bitmap at surface size that the whole Drawing is rendered into before it is
	 * uploaded to drawingLayer.
	 */
	private Bitmap drawingBitmap;

	/**
	 * Kept so createResources can load the background again after the layers are rebuilt.
	 */
	private Bitmap backgroundBitmap = null;

	/**
	 * Each entry is a copy of the stroke list at one point in time; historyPointer selects the
	 * current one, and entry 0 holds the strokes the drawing had at construction.
	 */
	private ArrayList<ArrayList<Stroke>> historyStack;

	public DrawingArea4(Context ctx,Drawing drawing,DrawingToolbar drawingToolbar) {
		this.currentPen = new PenSettings();
		this.context = ctx;
		 this.historyStack = new ArrayList<ArrayList<Stroke>>();

		this.drawingToolbar = drawingToolbar;
		this.currentDrawing = drawing;
		// A null drawing is replaced by an empty one, so later code never checks currentDrawing
		// for null before destroy().
		if (this.currentDrawing == null) {
			this.currentDrawing = new Drawing();
		}
		if(this.drawingToolbar != null) {
			currentPen = this.drawingToolbar.getCurrentSettings();
		}

		mainLayout = new RelativeLayout(context);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		drawingArea = new TextureView(ctx);

		// Provisional builder and smoothener for the time before the surface exists;
		// createResources replaces both. Only channel 2, the third float of each point, is
		// smoothed.
		pathBuilder = createPathBuilder();
		pathStride = pathBuilder.getStride();
		smoothener = new MultiChannelSmoothener(pathStride);
		for (int i = 0; i < pathStride; i++) {
			smoothener.disableChannel(i);
		}
		smoothener.enableChannel(2);

		final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
			// First creation and resizing share one path, so every size change rebuilds all layers
			// at the new size.
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				onSurfaceTextureSizeChanged(surface, width, height);
			}

			// Runs on the executor and holds the lock on this, the same lock createPathBuilder,
			// setSmoothAll and drawFrame take, so the builder and smoothener are not swapped while
			// they are in use. Old resources are freed first.
			void createResources(final int width, final int height, final SurfaceTexture tex) {

				executor.submit(new Runnable() {
					@Override
					public void run() {
						synchronized (DrawingArea4.this) {
							freeResources();

							pathBuilder = createPathBuilder();
							pathStride = pathBuilder.getStride();
							EGLRenderingContext.EGLConfiguration configuration = new EGLRenderingContext.EGLConfiguration(8, 8, 8, 8, 8, 8);

							inkCanvas = InkCanvas.create(tex, configuration);
							viewLayer = inkCanvas.createViewLayer(width, height);
							backgroundLayer = inkCanvas.createLayer(width, height);
							drawingLayer = inkCanvas.createLayer(width, height);
							tempLayer = inkCanvas.createLayer(width, height);

							strokeBrush = new SolidColorBrush();
							strokePaint = new StrokePaint(strokeBrush);
							strokePaint.setColor(Color.RED);  //pure red color for the stroke
							strokePaint.setWidth(Float.NaN);  //force the usage of the path variable width data
							strokeRenderer = new StrokeRenderer(inkCanvas, strokePaint, pathStride, width, height);

							smoothener = new MultiChannelSmoothener(pathBuilder.getStride());
							// Without smoothAll, channels from index 2 up to the stride are
							// smoothed and the first two stay raw.
							if (smoothAll) {
								for (int i = 0; i < pathBuilder.getStride(); i++) {
									smoothener.enableChannel(i);
								}
							} else {
								for (int i = 0; i < pathBuilder.getStride(); i++) {
									smoothener.disableChannel(i);
								}
								for (int i = 2; i < pathBuilder.getStride(); i++) {
									smoothener.enableChannel(i);
								}
							}

							// The Drawing is uploaded here directly; updateDrawingBitmap also
							// posts a task that runs after this one and uploads it again.
							recreateDrawingBitmap(width, height);
							updateDrawingBitmap();
							inkCanvas.writePixels(drawingLayer, drawingBitmap, 0, 0, 0, 0, drawingBitmap.getWidth(), drawingBitmap.getHeight());

							// With no points in the new builder, this mainly composes background
							// and drawing onto the view.
							drawFrame();
							if(backgroundBitmap != null) {
								setBackgroundBitmap(backgroundBitmap);
							}
							// The toolbar gets undo and redo only once layers exist; freeResources
							// takes them away again.
							if(drawingToolbar != null) {
								drawingToolbar.setStrokeModifierInterface(modifierInterface);
							}
						}
					}
				});
			}

			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
				createResources(width, height, surface);
			}

			// Frees resources on the executor, waits up to 5 seconds for it to finish, then starts
			// a new single-thread pool so a later surface can be served. Returning true lets
			// TextureView release the SurfaceTexture.
			public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
				if (executor == null || executor.isShutdown()) {
					return true;
				}
				executor.submit(new Runnable() {
					@Override
					public void run() {
						freeResources();
					}
				});
				executor.shutdown();
				try {
					executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				executor = Executors.newFixedThreadPool(1);
				return true;
			}


			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}


		};

		drawingArea.setSurfaceTextureListener(surfaceTextureListener);


		drawingArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Holding signal while submitting means the task's notify, which also needs
				// signal, can only happen once wait has released it, so the wakeup cannot be
				// missed. One event is handled at a time, which lets a single shared
				// BuildPathRunnable carry it.
				synchronized(signal) {
					buildPath.setEvent(motionEvent);
					executor.submit(buildPath);
					try {
						signal.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return true;
				}
			}

		});




		mainLayout.addView(drawingArea, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Copy of the loaded strokes as history entry 0, so undo never goes back past the drawing
		// as it was given.
		ArrayList<Stroke> firstStrokes = new ArrayList<Stroke>();
		for(Stroke stroke : currentDrawing.getStrokes()) {
			firstStrokes.add(stroke);
		}
		historyStack.add(firstStrokes);


	}

	//as we update the bitmap from a thread task we need to submit the runnable that updates the pixels of the InkCanvas layer
	private void postRunnable(Runnable task) {
		executor.submit(task);
	}

	/**
	 * Speed-based builder: speeds are normalized between 100 and 4000, moves under 2 pixels are
	 * ignored, and width runs from 5 to 10 until ACTION_DOWN sets the pen's values. It also stores
	 * the builder in the field.
	 */
	private SpeedPathBuilder createPathBuilder() {
		synchronized (this) {
			pathBuilder = new SpeedPathBuilder();
			pathBuilder.setNormalizationConfig(100.0f, 4000.0f);
			pathBuilder.setMovementThreshold(2.0f);
			float s = 5.0f;
			pathBuilder.setPropertyConfig(PathBuilder.PropertyName.Width, s, s * 2, Float.NaN, Float.NaN, PathBuilder.PropertyFunction.Power, 1.0f, false);
			return pathBuilder;

		}
	}



	@Override
	public void destroy() {
		if(executor != null && !executor.isShutdown()) {
			executor.submit(new Runnable() {
				@Override
				public void run() {
					freeResources();
				}
			});
			executor.shutdown();
		}
		if(drawingToolbar != null) drawingToolbar.setStrokeModifierInterface(null);

		executor = null;
		builder = null;
		currentDrawing = null;
		backgroundBitmap = null;

		if(mainLayout != null) {
			mainLayout.removeAllViews();
		}
		if(drawingArea != null) {
			drawingArea.setOnTouchListener(null);
		}
		drawingArea= null;
		mainLayout =null;

	}

	@Override
	protected void finalize() {
		destroy();
	}


	/**
	 * Single-thread executor that runs all GL work, path building and bitmap updates in submission
	 * order.
	 */
	private ExecutorService executor;

	@Override
	public Drawing getCurrentDrawing() {
		return currentDrawing;
	}

	@Override
	public View getMainView() {
		return mainLayout;
	}

	/**
	 * Sets both fields at once; only executor is replaced later, in onSurfaceTextureDestroyed.
	 */
	private ExecutorService builder = executor = Executors.newSingleThreadExecutor();

	@Override
	public void setBackgroundBitmap(Bitmap bitmap) {
		backgroundBitmap = bitmap;
		final Bitmap bmp = bitmap;
		executor.submit(new Runnable() {
			@Override
			public void run() {
				inkCanvas.loadBitmap(backgroundLayer, bmp, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);

				composeLayers(tempLayer, true);

				inkCanvas.invalidate();
			}
		});
	}

	/**
	 * Builds a path from the given motion event
	 *
	 * @param event  the motion event received on touch callbacks
	 * @param view   the touched view, may be null
	 */
	private void buildPath(MotionEvent event, View view) {
		// Only down, move and up are handled; any other action, such as cancel, leaves the path
		// and the screen unchanged.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_UP)) {

			FloatBuffer path;
			PathUtils.Phase phase;
			int pathPartSize;

			phase = PathUtils.getPhaseFromMotionEvent(event);


			// Read once so a whole event uses the same smoothing choice.
			boolean _doSmoothing = doSmoothing;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				//reset the smoothener and the strokeRenderer
				smoothener.reset();
				strokeRenderer.reset();

				//set per stroke specific properties:
				if (drawingToolbar != null) {
					currentPen = drawingToolbar.getCurrentSettings();
				}
				float pw = currentPen.getWidth();
				// Variable width runs from pw/5 to 2*pw; for pw = 10 that is 2 to 20. A fixed
				// width passes pw as both limits of both ranges.
				if(currentPen.isVariableWidth()) {
					pathBuilder.setPropertyConfig(PathBuilder.PropertyName.Width, pw / 5.0f, pw * 2.0f, Float.NaN, Float.NaN, PathBuilder.PropertyFunction.Power, 1.0f, false);
				} else {
					pathBuilder.setPropertyConfig(PathBuilder.PropertyName.Width, pw, pw, pw, pw, PathBuilder.PropertyFunction.Power, 1.0f, false);
				}

				//Use stroke color
				strokePaint.setColor(currentPen.getColor());
				Log.d(DrawingArea4.class.getName(), "strokeColor: " + Integer.toHexString(currentPen.getColor()));
				strokeRenderer.setStrokePaint(strokePaint);

				strokeErasing = false;
				if(currentPen.isEraser()) {
					strokeErasing = true;

				}

			}
			//update the path with new motion event data
			path = pathBuilder.addPoint(phase, event.getX(), event.getY(), event.getEventTime());
			//count new path data points
			pathPartSize = pathBuilder.getPathPartSize();
			if (pathPartSize > 0) {
				//smoothen the new path data
				if (_doSmoothing) {
					// At the END phase the smoother is forced to flush, so the tail of the stroke
					// is not held back.
					boolean forceRefinement = (phase == PathUtils.Phase.END);
					MultiChannelSmoothener.SmoothingResult result = smoothener.smooth(path, pathPartSize, forceRefinement);
					pathBuilder.addPathPart(result.getSmoothedPoints(), result.getSize());
				} else {
					pathBuilder.addPathPart(path, pathPartSize);
				}
			}

			boolean finished = pathBuilder.hasFinished();
			// The whole accumulated path, not just the last part, is turned into a filled outline;
			// when getBoundary returns null nothing is added to the drawing.
			if (finished || event.getAction() == MotionEvent.ACTION_UP) {

				BoundaryBuilder boundaryBuilder = new BoundaryBuilder();
				boundaryBuilder.addPath(pathBuilder.getPathBuffer(), pathBuilder.getPathSize(), pathBuilder.getStride());
				Boundary boundary = boundaryBuilder.getBoundary();

				smoothener.reset();

				if (boundary != null) {
					addBoundaryToDrawing(new PenSettings(currentPen),boundary);
				}

			} else if (_doSmoothing) {


				// While drawing, a provisional tail is smoothed and finished for display only; it
				// is rebuilt on every event and never committed.
				path = pathBuilder.createPreliminaryPath();
				MultiChannelSmoothener.SmoothingResult result = smoothener.smooth(path, pathBuilder.getPreliminaryPathSize(), true);
				pathBuilder.finishPreliminaryPath(result.getSmoothedPoints(), result.getSize());


			} else {
				path = pathBuilder.createPreliminaryPath();
				pathBuilder.finishPreliminaryPath(path, pathBuilder.getPreliminaryPathSize());

			}
		}
	}


	private void drawFrame() {

		inkCanvas.setTarget(viewLayer);
		// A normal stroke is drawn into tempLayer; an erasing stroke goes straight into
		// drawingLayer.
		if (!strokeErasing) {
			inkCanvas.setTarget(tempLayer);

		} else {
			inkCanvas.setTarget(drawingLayer);
		}

		// Draws only the points added since the last update, then the finished preliminary tail.
		synchronized (strokeRenderer) {
			synchronized (DrawingArea4.this) {
				strokeRenderer.drawPoints(pathBuilder.getPathBuffer(), pathBuilder.getPathLastUpdatePosition(), pathBuilder.getAddedPointsSize(), false);
				strokeRenderer.drawPrelimPoints(pathBuilder.getPreliminaryPathBuffer(), 0, pathBuilder.getFinishedPreliminaryPathSize());

			}
			if (!strokeErasing) {
				// Only the area the stroke changed is rebuilt: background overwrites, the
				// committed drawing blends on top, then the live stroke, and the result is copied
				// to the view.
				this.inkCanvas.setTarget(this.tempLayer, this.strokeRenderer.getStrokeUpdatedArea());
				this.inkCanvas.drawLayer(this.backgroundLayer, BlendMode.BLENDMODE_OVERWRITE);
				this.inkCanvas.drawLayer(this.drawingLayer, BlendMode.BLENDMODE_NORMAL);
				this.strokeRenderer.blendStrokeUpdatedArea(this.tempLayer, BlendMode.BLENDMODE_NORMAL);
				this.inkCanvas.setTarget(viewLayer);
				this.inkCanvas.drawLayer(tempLayer, BlendMode.BLENDMODE_OVERWRITE);
			} else {
				// Erasing removes pixels from drawingLayer right away, then the whole view is
				// composed again from background and drawing.
				this.strokeRenderer.blendStrokeUpdatedArea(this.drawingLayer, BlendMode.BLENDMODE_ERASE);
				this.inkCanvas.setTarget(viewLayer);
				this.inkCanvas.drawLayer(backgroundLayer, BlendMode.BLENDMODE_OVERWRITE);
				this.inkCanvas.drawLayer(drawingLayer, BlendMode.BLENDMODE_NORMAL);
			}

		}

		this.inkCanvas.invalidate();
	}

	/**
	 * Each boundary path becomes one Curve: point 0 of the first segment is the start, and points
	 * 1 to 3 of each segment are added as a cubic. Two segments give a start point and two cubics.
	 */
	private void addBoundaryToDrawing(PenSettings pen, Boundary boundary) {
		LinkedList<Curve> curves = new LinkedList<>();
		for (Iterable path : boundary) {
			Curve curve = new Curve();
			boolean first = true;
			for (PointF[] segment : (Iterable<PointF[]>) path) {
				if (first) {
					curve.setStartPoint(new de.brilaro.renreria.model.PointF(segment[0].x, segment[0].y));
					first = false;
				}
				curve.addCubic(segment[1].x, segment[1].y, segment[2].x, segment[2].y, segment[3].x, segment[3].y);
			}
			curves.add(curve);
		}
		Stroke stroke = new Stroke(new PenSettings(pen), curves);
		// Adding, redrawing and snapshotting under the drawing's lock keep history in step with
		// the strokes that undo and redo read.
		synchronized (currentDrawing) {
			currentDrawing.addStroke(stroke);
			updateDrawingBitmap();
			addNewHistorySnapshot();
		}

		if (drawingToolbar != null) drawingToolbar.updateView();
	}



	/*
	cleanup ink library resources
	 */
	void freeResources() {
		Log.d(DrawingArea4.class.getName(), "freeResources()");
		if(drawingToolbar != null) drawingToolbar.setStrokeModifierInterface(null);
		if (strokeRenderer != null && !strokeRenderer.isDisposed()) strokeRenderer.dispose();
		strokeRenderer = null;
		if (drawingLayer != null && !drawingLayer.isDisposed()) drawingLayer.dispose();
		drawingLayer = null;
		if (backgroundLayer !=null && !backgroundLayer.isDisposed()) backgroundLayer.dispose();
		backgroundLayer= null;
		if (viewLayer !=null && !viewLayer.isDisposed()) viewLayer.dispose();
		viewLayer = null;
		if (tempLayer != null && !tempLayer.isDisposed()) tempLayer.dispose();
		tempLayer = null;
		if(inkCanvas != null && !inkCanvas.isDisposed()) {
			inkCanvas.dispose();
		}
		inkCanvas = null;

		drawingBitmap = null;
		smoothener = null;
		strokePaint =null;
		strokeBrush = null;
	}


	/**
	 * One shared instance; the UI thread sets the event before each submit, and run builds the
	 * path, draws a frame and wakes the waiting UI thread.
	 */
	class BuildPathRunnable implements Runnable {
		private MotionEvent event;

		public void setEvent(MotionEvent event) {
			this.event = event;
		}

		public void run() {
			buildPath(event, null);
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			drawFrame();
			synchronized (signal) {
				signal.notify();
			}

		}
	}

	/**
	 * Index of the current snapshot in historyStack; it ranges from 0 to historyStack.size() - 1.
	 */
	int historyPointer = 0;

	BuildPathRunnable buildPath = new BuildPathRunnable();

	private void recreateDrawingBitmap(int width,int height) {
		if(drawingBitmap != null && !drawingBitmap.isRecycled()) {
			drawingBitmap.recycle();
		}
		// Holds the surface size, the same size as the layers it is uploaded into.
		drawingBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Clears the bitmap, redraws every stroke of the Drawing into it, uploads it to drawingLayer
	 * and composes the view, all on the executor; the work grows with the number of strokes. The
	 * toolbar update right after runs on the calling thread, before that task.
	 */
	public void updateDrawingBitmap() {

		postRunnable(new Runnable() {
			@Override
			public void run() {
				drawingBitmap.eraseColor(Color.TRANSPARENT);
				AndroidCanvas canvas = new AndroidCanvas(new Canvas(drawingBitmap));
				synchronized (currentDrawing) {
					currentDrawing.draw(canvas);
				}

				if(drawingBitmap == null) return;
				inkCanvas.setTarget(drawingLayer);
				inkCanvas.writePixels(drawingLayer, drawingBitmap, 0, 0, 0, 0, drawingLayer.getWidth(), drawingLayer.getHeight());

				composeLayers(tempLayer, true);

				inkCanvas.invalidate();

			}
		});
		if(drawingToolbar != null) drawingToolbar.updateView();

	}

	/**
	 * Returns a new list so the stored snapshot is not the object handed to setStrokes.
	 */
	private ArrayList<Stroke> getHistoryStrokes() {
		ArrayList<Stroke> historyStrokes = new ArrayList<Stroke>();
		for(Stroke stroke : historyStack.get(historyPointer)) {
			historyStrokes.add(stroke);
		}
		return historyStrokes;
	}

	/**
	 * Drops every redo entry after the current one and appends the drawing's strokes. With size 4
	 * and pointer 1, pointer becomes 2, entries 3 and 2 are removed and the new one lands at index
	 * 2, so the pointer again marks the last entry.
	 */
	private void addNewHistorySnapshot() {
		int pointer = ++historyPointer;
		for (int i = historyStack.size() - 1; i >= pointer; i--) {
			historyStack.remove(i);
		}
		ArrayList<Stroke> historyStrokes = new ArrayList<Stroke>();
		for(Stroke stroke : currentDrawing.getStrokes()) {
			historyStrokes .add(stroke);
		}
		historyStack.add(historyStrokes);
	}

	/**
	 * Every method locks currentDrawing, the same lock addBoundaryToDrawing and the bitmap redraw
	 * use.
	 */
	DrawingToolbar.StrokeModifierInterface modifierInterface = new DrawingToolbar.StrokeModifierInterface() {
		@Override
		public void undoLastAction() {
			synchronized (currentDrawing) {
				if (historyPointer <= 0)	return;

				historyPointer--;
				currentDrawing.setStrokes(getHistoryStrokes());
				updateDrawingBitmap();
			}
		}

		@Override
		public void redoLastAction() {
			synchronized (currentDrawing) {
				if (historyPointer >= historyStack.size() - 1)	return;

				historyPointer++;
				currentDrawing.setStrokes(getHistoryStrokes());
				updateDrawingBitmap();
			}
		}

		@Override
		public boolean canUndo() {
			synchronized (currentDrawing) {
				return (historyPointer > 0);
			}
		}

		@Override
		public boolean canRedo() {
			synchronized (currentDrawing) {
				return(historyPointer < historyStack.size() - 1);
			}
		}

		@Override
		public void deleteAllStrokes() {
			synchronized (currentDrawing) {
				// An empty drawing pushes no snapshot; otherwise the list is cleared in place and
				// an empty snapshot is pushed, so undo brings the strokes back from the copy.
				if (currentDrawing.getStrokes().isEmpty()) return;
				currentDrawing.getStrokes().clear();
				updateDrawingBitmap();
				addNewHistorySnapshot();
			}
		}
	};

	/*
	enable smoothing on all path channels, otherwise only on the third channel (when the stride is 3)
	 */
	@Override
	public void setSmoothAll(boolean smoothAll) {
		synchronized (DrawingArea4.this) {
			// Only stride 3 gets channel 2 enabled again here, while createResources enables
			// channel 2 onward for any stride; the stored flag is what the next createResources
			// applies.
			if (!smoothAll) {
				for (int i = 0; i < pathStride; i++) {
					smoothener.disableChannel(i);
				}
				if(pathStride == 3) {
					smoothener.enableChannel(2);
				}
			} else {
				for (int i = 0; i < pathStride; i++) {
					smoothener.enableChannel(i);
				}
			}
			this.smoothAll = smoothAll;
		}
	}




	/**
	 * Composes the background and drawing layers onto the given layer
	 * @param targetLayer			the layer on which to compose the other content
	 * @param compositeToViewLayer	if true we also compose the layer onto the screen visible layer
	 */
	public void composeLayers(Layer targetLayer, boolean compositeToViewLayer) {
		// Overwriting with the background first clears whatever the target held before the drawing
		// is blended on top.
		inkCanvas.setTarget(targetLayer);
		inkCanvas.drawLayer(backgroundLayer, BlendMode.BLENDMODE_OVERWRITE);
		inkCanvas.drawLayer(drawingLayer, BlendMode.BLENDMODE_NORMAL);
		if (compositeToViewLayer) {
			inkCanvas.setTarget(viewLayer);
			inkCanvas.drawLayer(targetLayer, BlendMode.BLENDMODE_OVERWRITE);
		}
	}

}
