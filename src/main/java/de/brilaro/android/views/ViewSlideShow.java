package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;

import java.lang.ref.WeakReference;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Ein ImageView, welches aus einer Quelle von Bitmaps schöpft und diese abspielt. Der Zugriff auf die Bitmaps erfolgt Asynchron bzw- in einem eigenen Thread. Das heißt das schnelle
 * Scrollen in einer Liste z.B. sollte möglich sein.
 */
@Deprecated
public class ViewSlideShow extends RelativeLayout implements DnDAbleView {

	private ListeningExecutorService mVideoExecutorService = null;

	public static interface FrameGetter {
		static class Frame {

			/**
			 * Additional Frame information
			 */
			public DTO descriptor;

			/**
			 * The Frames Android Bitmap
			 */
			public AndroidBitmap bitmap;

			/**
			 * Time to display (in ms)
			 */
			public int duration;
			
			
			public int index;
		}

		/**
		 * Not synchronized
		 * 
		 * @return number of available Frames
		 */
		int getNumberOfFrames();

		/**
		 * Not synchronized
		 * 
		 * @return Frame or null if not available
		 */
		Frame getFrame(int index, boolean descriptorOnly, int width, int height);

		/**
		 * The frames of a video at the given positions, each shown for the given time (ms), scaled
		 * to fit the requested size, with the video icon drawn in their middle. A video that can't
		 * be read or decoded throws its Err as an Err.ErrException.
		 */
		class FramesFromVideo implements FrameGetter {
			private final DataSourcePool mPool;
			private final Id mVideo;
			private final int mDuration;
			private final VideoCreatorQueue.VideoFrameIndex[] mIndices;
			private final AndroidBitmap mVideoIcon;

			public FramesFromVideo(DataSourcePool pool, Id video, int duration, VideoCreatorQueue.VideoFrameIndex[] indices, AndroidBitmap videoIcon) {
				mPool = pool;
				mVideo = video;
				mDuration = duration;
				mIndices = indices;
				mVideoIcon = videoIcon;
			}

			@Override
			public int getNumberOfFrames() {
				return mIndices.length;
			}

			@Override
			public Frame getFrame(int index, boolean descriptorOnly, int width, int height) {
				Result<DTO, DSErr> dto = DS.get(mPool, mVideo);
				if (dto.hasErr()) {
					throw dto.getErr().asException();
				}
				Frame frame = new Frame();
				frame.descriptor = dto.get();
				frame.duration = mDuration;
				frame.index = index;
				if (descriptorOnly) {
					return frame;
				}
				Result<IBitmap, DecErr> decoded = VideoCreatorQueue.decodeVDO(AndroidGraphics.getInstance(), mPool, frame.descriptor,
						mIndices[index], Scale.scaleToFitInside(width, height));
				if (decoded.hasErr()) {
					throw decoded.getErr().asException();
				}
				frame.bitmap = AndroidBitmap.createAndroidBitmap(decoded.get());
				if (mVideoIcon != null) {
					Bitmap icon = mVideoIcon.getPlatformBitmap();
					new Canvas(frame.bitmap.getPlatformBitmap()).drawBitmap(icon,
							(frame.bitmap.getWidth() - icon.getWidth()) / 2f, (frame.bitmap.getHeight() - icon.getHeight()) / 2f, null);
				}
				return frame;
			}
		}
	}

	protected static ThreadGroup sLideShowThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), "slideShowThreads");

	ImageView mImageView;
	FrameGetter mFrameGetter;
	Drawable mLoadingDrawable;
	boolean mAdjustViewBounds;
	FrameGetter.Frame mCurrentFrame, mNextFrame;

	int mAttachCount;

	volatile long mLastDraw;

	Thread mWorker;

	int mReferenceWidth;
	
	
	/**
	 * Es wird eine Methode setReferenceDims bereitgestellt. Diese können entsprechen gefüllt werden und falls der mAdjustViewBounds Parameter gesetzt ist , wird diese verwendet um
	 * die Breite bzw. Höhe zu berechnen. Falls diese auf 0 stehen, wird die Ausdehnung der aktuellen
	 * Bitmap verwendet.
	 */
	int mReferenceHeight;
	int mLastFrameWidth;
	int mLastFrameHeight;

	public ViewSlideShow(final Context context) {
		super(context);

		mImageView = new ImageView(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				mLastDraw = System.currentTimeMillis();				
			}
		};

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		addView(mImageView, layoutParams);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);				
		
	}

	@Override
	public void drawDnD(Canvas canvas) {
		mImageView.draw(canvas);

	}

	@Override
	public int getDnDWidth() {
		// At least 16 pixels so a not yet measured view still yields a usable drag image.
		return Math.max(16, mImageView.getWidth());
	}

	@Override
	public int getDnDHeight() {
		return Math.max(16, mImageView.getHeight());
	}

	/**
	 * Returns the current frame descriptors
	 * 
	 * @return the DTO or null
	 */
	public synchronized DTO getCurrentFrameDTO() {
		if (mCurrentFrame != null) {
			return mCurrentFrame.descriptor;
		}

		if (mNextFrame != null) {
			return mNextFrame.descriptor;
		}

		if (mFrameGetter != null) {
			try {
				// With no frame loaded yet, the descriptor of frame 0 is requested directly;
				// failures result in null.
				FrameGetter.Frame frame = mFrameGetter.getFrame(0, true, 0, 0);
				if (frame != null) {
					return frame.descriptor;
				}
			} catch (Exception e) {

			}
		}

		return null;
	}
	
	/**
	 * Returns the current frame index
	 * 
	 * @return the index
	 */
	public synchronized int getCurrentFrameIndex() {
		if (mCurrentFrame != null) {
			return mCurrentFrame.index;
		}

		if (mNextFrame != null) {
			return mNextFrame.index;
		}

		return 0;
	}

	/**
	 * Returns the current frame bitmap
	 * 
	 * @return the current frame bitmap
	 */
	public synchronized AndroidBitmap getCurrentFrameBitmap() {
		if (mCurrentFrame != null) {
			// Returns a new AndroidBitmap from the frame's bitmap instead of the frame's own
			// object, which destroyFrame may destroy later.
			return AndroidBitmap.createAndroidBitmap(mCurrentFrame.bitmap);
		}

		if (mNextFrame != null) {
			return AndroidBitmap.createAndroidBitmap(mNextFrame.bitmap);
		}

		if (mFrameGetter != null) {
			try {
				FrameGetter.Frame frame = mFrameGetter.getFrame(0, false, 0, 0);
				if (frame != null) {
					return AndroidBitmap.createAndroidBitmap(frame.bitmap);
				}
			} catch (Exception e) {

			}
		}

		return null;
	}

	public synchronized void setFrames(FrameGetter frameGetter, ListeningExecutorService videoExecuterService) {
		stopWorker();

		mVideoExecutorService = videoExecuterService;
		mFrameGetter = frameGetter;
		// A worker is started here only while attached; otherwise onAttachedToWindow starts it.
		if (frameGetter != null && mAttachCount > 0) {
			setupNewTimer();
		}
	}

	public synchronized void setLoadingDrawable(Drawable drawable) {
		mLoadingDrawable = drawable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean willResize = false;
		boolean heightSet = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		boolean widthSet = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
		int width = widthMeasureSpec;
		int height = heightMeasureSpec;

		if (mAdjustViewBounds) {
			// adjust children view bounds
			int referenceWidth = mReferenceWidth > 0 ? mReferenceWidth : mLastFrameWidth;
			int referenceHeight = mReferenceHeight > 0 ? mReferenceHeight : mLastFrameHeight;
			// Resizing happens only when the reference size differs from the last frame size, so
			// with no reference dims set this branch is skipped.
			if (referenceWidth > 0 && referenceHeight > 0 && (mLastFrameHeight != referenceHeight || mLastFrameWidth != referenceWidth)) {
				LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();
				float ratio = referenceWidth * 1.0f / (float) referenceHeight;

				if (heightSet) {
					height = MeasureSpec.getSize(heightMeasureSpec);
					layoutParams.height = height;
					// Width follows the exact height and the aspect ratio, e.g. height 300 with a
					// 4:3 reference gives width 400, offered as AT_MOST.
					width = (int) (height * ratio);
					layoutParams.width = width;
					width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
					willResize = true;
				} else {
					if (widthSet) {
						width = MeasureSpec.getSize(widthMeasureSpec);
						layoutParams.width = width;
						height = (int) (width / ratio);
						layoutParams.height = height;
						height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
						willResize = true;
					}
				}
			}

		}

		if (!willResize) {
			// Without an aspect-based resize, a single exact dimension is copied to the other,
			// making the view square.
			if (heightSet && !widthSet) {
				width = height;
			} else {
				if (!heightSet && widthSet) {
					height = width;
				}
			}
		}

		super.onMeasure(width, height);
	}

	protected synchronized void destroyFrame(FrameGetter.Frame frame) {
		if (frame == null) {
			return;
		}

		if (frame.bitmap == null) {
			return;
		}

		frame.bitmap.destroy();
		frame.bitmap = null;
	}

	protected synchronized void setupNewTimer() {
		startWorker();
	}

	protected void startWorker() {
		// Start and stop are posted to the UI thread so they run in call order and touch
		// mImageView only there.
		post(() -> {
			synchronized (ViewSlideShow.this) {
				stopWorkerRaw();
				mWorker = Forked.forkInto(sLideShowThreads, new MyWorker(ViewSlideShow.this));
			}
		});
	}

	protected void stopWorker() {
		post(() -> {
			stopWorkerRaw();
		});
	}

	protected void stopWorkerRaw() {
		synchronized (ViewSlideShow.this) {
			if (mWorker != null) {
				mWorker.interrupt();
			}

			mWorker = null;
			// Clearing the drawable before destroying the bitmaps keeps the ImageView from drawing
			// a destroyed bitmap.
			mImageView.setImageDrawable(null);
			destroyFrame(mCurrentFrame);
			destroyFrame(mNextFrame);
			mNextFrame = mCurrentFrame = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		synchronized (ViewSlideShow.this) {
			mAttachCount++;
			startWorker();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		synchronized (ViewSlideShow.this) {
			mAttachCount--;
			stopWorker();
		}
	}

	@Override
	public void onStartTemporaryDetach() {

		super.onStartTemporaryDetach();

	}

	@Override
	public void onFinishTemporaryDetach() {

		super.onFinishTemporaryDetach();

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			startWorker();
		} else {
			stopWorker();
		}
	}

	/**
	 * Get the prescribed frame
	 * 
	 * @param frameIdx
	 *            the 0-based index
	 * @throws InterruptedException 
	 */
	protected void getFrame(final int frameIdx) throws InterruptedException {
		FrameGetter finalFrameGetter = mFrameGetter;
		if (finalFrameGetter == null) {
			return;
		}
		
		FrameGetter.Frame frame = null;
		
		// The modulo wraps indices past the end back to the start, e.g. 7 % 5 = 2; a getter
		// reporting zero frames yields no frame.
		final int numberOfFrames = finalFrameGetter.getNumberOfFrames();
		if (numberOfFrames <= 0) {
			return;
		}
		final int finalFrameIdx = frameIdx % numberOfFrames;
		try {
			ListeningExecutorService videoExecutorService = mVideoExecutorService;
			// Frames load on the supplied executor when one is set, otherwise on a limited
			// background executor; the worker thread blocks on the result either way.
			Task<FrameGetter.Frame> task = Task.create(videoExecutorService != null ? Exec.nonFinalizingFrom(videoExecutorService) : Exec.inLimitedBackground(), () -> {
					try {
						return Result.ok(finalFrameGetter.getFrame(finalFrameIdx, false, Math.max(getWidth(), 10), Math.max(getHeight(), 10)));
					}
					catch(Exception e) {
						// Any exception from the getter becomes a null frame, which the worker
						// treats like a missing frame rather than stopping.
						return Result.ok(null);
					}
				});
			Result<FrameGetter.Frame, AsyncErr> result = task.await();
			if (result.hasErr()) {
							
				// An interrupted await cancels the pending load and is rethrown so the worker loop
				// can end; other async errors leave mNextFrame unchanged.
				if(result.getErr().getType() == AsyncErr.AsyncErrType.Interrupted) {
					task.interrupt();
					throw new InterruptedException();
				}
				//TODO maybe we should rethrow $result.getErr
				return;
			}
			frame = result.get();	
		}
		catch (InterruptedException e) {
			throw e;
		}
		catch(Exception e) {
			
			e.printStackTrace();
		}
		
		// A frame without a bitmap is published as null so updateView shows the loading drawable
		// and counts an error cycle.
		if(frame == null || frame.bitmap == null) {
			
			frame = null;
		}
		
		
		
		
		synchronized (ViewSlideShow.this) {
			mNextFrame = frame;
		}
	}

	/**
	 * Dimensions applied if mAdjustViewBounds set to make a decision about the final size. If a value is 0, the dimension of the last frame is used instead.
	 * 
	 * @param width
	 *            0 or the reference width
	 * @param height
	 *            0 or the reference heigth
	 */
	public void setReferenceDims(int width, int height) {
		mReferenceWidth = width;
		mReferenceHeight = height;
	}

	/**
	 * Equivalent to ImageView::getAdjustViewBounds
	 * 
	 * @return same
	 */
	public boolean getAdjustViewBounds() {
		return mAdjustViewBounds;
	}

	/**
	 * Equivalent to ImageView::setAdjustViewBounds
	 * 
	 * @param adjustViewBounds
	 *            same
	 */
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		mAdjustViewBounds = adjustViewBounds;
		mImageView.setAdjustViewBounds(adjustViewBounds);
	}

	@Override
	public boolean isDragable() {
		return true;
	}

	public void setDraggingVisible(boolean visible) {
		
	}

	
	private static class MyWorker implements Runnable{
		
		/**
		 * Held weakly so a running worker thread does not keep a detached view alive; a cleared
		 * reference ends the worker.
		 */
		private WeakReference<ViewSlideShow> mViewSlideShow;
		
		int lastFrameIndex = -1;
		int errorCycles = 0;		
		
		public MyWorker(ViewSlideShow viewSlideShow) {
			super();
			this.mViewSlideShow = new WeakReference<ViewSlideShow>(viewSlideShow);
		}

		
		private void updateView(Thread myIssuer, WeakReference<ViewSlideShow> viewSlideShowRef) throws InterruptedException {	
			ViewSlideShow viewSlideShow = viewSlideShowRef.get();
			
			// A worker that is no longer the view's mWorker, or whose view was collected, ends
			// itself; a new worker is started for every attach or visibility change.
			if (viewSlideShow == null || !myIssuer.equals(viewSlideShow.mWorker)) {
				throw new InterruptedException();
			}
			
			FrameGetter.Frame currentFrame = null;
			
			// swap frames
			FrameGetter.Frame previousFrame;
			synchronized (viewSlideShow) {
				currentFrame = viewSlideShow.mNextFrame;
				previousFrame = viewSlideShow.mCurrentFrame;

				viewSlideShow.mCurrentFrame = currentFrame;
				viewSlideShow.mNextFrame = null;
				// The previous frame's bitmap is destroyed by the posted update once the ImageView
				// no longer shows it.
			}

			final FrameGetter.Frame finalCurrentFrame = currentFrame;
			if (finalCurrentFrame == null) {
				// indicate loading ...
				viewSlideShow.post(new Runnable() {

					public void run() {
						synchronized (viewSlideShow) {
							// still set and we were not replaced
							if (viewSlideShow.mWorker != myIssuer) {
								viewSlideShow.destroyFrame(previousFrame);
								return;
							}

							if (viewSlideShow.mImageView.getWidth() == 0 || viewSlideShow.mImageView.getHeight() == 0) {
								// With no size yet the loading drawable would be invisible, so the
								// image view is stretched to the parent.
								viewSlideShow.mImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
							}
							// TODO transition ?
							viewSlideShow.mImageView.setImageDrawable(viewSlideShow.mLoadingDrawable);
							viewSlideShow.destroyFrame(previousFrame);
						}
					}
				});

				// mark the error
				errorCycles++;

			} else {

				// set the new frame
				viewSlideShow.post(new Runnable() {
					public void run() {
						synchronized (viewSlideShow) {
							// still set and we were not replaced
							if (viewSlideShow.mWorker != myIssuer || finalCurrentFrame == null || finalCurrentFrame.bitmap == null) {
								viewSlideShow.destroyFrame(previousFrame);
								return;
							}
							// Remembered so onMeasure can use the last frame's size when no
							// reference dimensions are set.
							viewSlideShow.mLastFrameWidth = finalCurrentFrame.bitmap.getWidth();
							viewSlideShow.mLastFrameHeight = finalCurrentFrame.bitmap.getHeight();

							// TODO use AndroidBitmap.setImageBitmap instead
							viewSlideShow.mImageView.setImageBitmap(finalCurrentFrame.bitmap.getPlatformBitmap());
							viewSlideShow.destroyFrame(previousFrame);
						}
					}
				});

				// reset the error counter
				lastFrameIndex = currentFrame.index;
				errorCycles = 0;
			}
			
		}


		private boolean checkFrameCondition(WeakReference<ViewSlideShow> viewSlideShowRef, long frameTime) throws InterruptedException {
			ViewSlideShow viewSlideShow = viewSlideShowRef.get();
			
			if(viewSlideShow == null) {
				throw new InterruptedException();
			}
			
			long sleepForMillis = 0;
			FrameGetter.Frame currentFrame = null;
			
			synchronized (viewSlideShow) {
				currentFrame = viewSlideShow.mCurrentFrame;
			}
			
			if (errorCycles > 10) {
				sleepForMillis = 50;
			} else {				
				sleepForMillis = currentFrame == null ? 0 : currentFrame.duration;
			}
			// idle if a frame has to be out
			return !viewSlideShow.isShown() || frameTime - viewSlideShow.mLastDraw > 20000 || (frameTime + sleepForMillis > System.currentTimeMillis());
		}

		private void waitFrameDuration(WeakReference<ViewSlideShow> viewSlideShowRef,long frameTime) throws InterruptedException {			
			
			while (checkFrameCondition(viewSlideShowRef, frameTime)) {
				// Polls in 500 ms steps, so a frame may stay up to about half a second longer than
				// its duration.
				Thread.sleep(500);
			}
		}
		
		private boolean acquireNextFrame(Thread myIssuer) throws InterruptedException {
			ViewSlideShow viewSlideShow = mViewSlideShow.get();
			
			if(viewSlideShow == null) {
				throw new InterruptedException();
			}
			
			FrameGetter.Frame nextFrame;
			final int nextFrameIdx = lastFrameIndex;
			
			// Tries successive indices until a frame with a bitmap arrives, giving up after ten
			// attempts; for example starting from lastFrameIndex 4, indices 5 to 14 are tried.
			while (!myIssuer.isInterrupted() && myIssuer.equals(viewSlideShow.mWorker)) {
				viewSlideShow.getFrame(++lastFrameIndex);
				// wait for getFrame to return -> complete loading so we directly go for fuzzing
				synchronized (viewSlideShow) {
					nextFrame = viewSlideShow.mNextFrame;
				}
				if (nextFrame != null && nextFrame.bitmap != null) {
					return true;
				} else {
					if (lastFrameIndex - nextFrameIdx >= 10) {
						// Reached only when nextFrame is null or lacks a bitmap, and getFrame
						// never stores a frame without a bitmap, so this returns false and the
						// caller counts an error cycle.
						return nextFrame != null;
					}
				}
			}

			// Leaving the loop means this worker was interrupted or replaced, so it must stop.
			throw new InterruptedException();
		}

		private boolean setNextFrame(WeakReference<ViewSlideShow> viewSlideShowRef,  Thread myIssuer) throws InterruptedException {
			boolean result = false;
			long frameTime = System.currentTimeMillis();
			
			result = acquireNextFrame(myIssuer);
			
			if(!result) {
				return result;
			}
			
			waitFrameDuration(viewSlideShowRef, frameTime);
			
			return true;
		}

		@Override
		public void run() {			
			/*
			 * will be incremented for each failed attempt
			 */
			this.errorCycles = 0;

			Thread issuer = Thread.currentThread();
			issuer.setPriority(Thread.MIN_PRIORITY);
			issuer.setName("slideShowThread");
			while (!issuer.isInterrupted()) {
				try {
					updateView(issuer, mViewSlideShow);
					
					if(!setNextFrame(mViewSlideShow, issuer)) {
						errorCycles++;
					}						
				} catch (InterruptedException e) {						
					break;
				}
			}
		}
	}
}
