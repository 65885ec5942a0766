package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scale;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidGraphics;

/**
 * A Drawables which caches any rasterization result and may run it in a separate thread. It should be used for
 * high-quality generative content.
 */
public class CachedDrawable extends Drawable {
	Drawable mProgressDrawable;
	/**
	 * Forwards the progress animation's redraw and scheduling requests to this drawable's own
	 * callback, so the spinner animates inside whatever view hosts this drawable.
	 */
	Drawable.Callback mProgressCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable drawable) {
			invalidateSelf();
		}

		@Override
		public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
			scheduleSelf(runnable, l);
		}

		@Override
		public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
			unscheduleSelf(runnable);
		}
	};
	DrawFuns mDrawFuns;
	Context mContext;
	// caching
	Bitmap mBitmap;
	Paint mBitmapPaint;
	/**
	 * Zero means "nothing requested"; destroy() resets to zero so that the next draw starts a new
	 * render unless the content hash happens to be zero.
	 */
	int mRendererHash;

	ThreadGroup mThreads;
	Thread mWorker;

	Runnable mOnBitmapReady;
	boolean mCallOnBitmapReady = true;
	CachedRenderable.RenderException mRenderException;

	IMatrix mMatrix = AndroidGraphics.getInstance().createMatrix();
	RectF mSourceRect = new RectF();

	public CachedDrawable(Context context, DrawFuns funs) {
		mDrawFuns = funs;
		mBitmapPaint = new Paint();
		mContext = context;

		CircularProgressDrawable progressDrawable = UtilDrawable.createThemedCircularProgress(context);
		progressDrawable.setStyle(CircularProgressDrawable.LARGE);
		setProgressDrawable(progressDrawable);
		mThreads = new ThreadGroup(getClass().getName());
	}

	public void setProgressDrawable(Drawable drawable) {
		stopProgress();
		mProgressDrawable = drawable;
		if (drawable != null) {
			mProgressDrawable.setCallback(mProgressCallback);
		}
	}

	/**
	 * A callback which will be called on the main thread once the bitmap has been generated.
	 */
	public void setOnBitmapReady(Runnable r) {
		mOnBitmapReady = r;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		if (mProgressDrawable != null) {
			mProgressDrawable.setBounds(left, top, right, bottom);
		}
		super.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(@NonNull Rect bounds) {
		if (mProgressDrawable != null) {
			mProgressDrawable.setBounds(bounds);
		}
		super.setBounds(bounds);
	}

	@Override
	public synchronized void draw(@NonNull Canvas canvas) {
		if (mDrawFuns == null) {
			return;
		}

		// A failed render is logged once and cleared; the hash is left unchanged, so no new render
		// starts and the spinner stays visible.
		if (mRenderException != null) {
			Log.e(getClass(), mRenderException);
			mRenderException = null; // show progress
		}

		Rect bounds = getBounds();
		// Combines content state and the current size; a size change alone gives a new hash and
		// therefore a new render.
		int hash = mDrawFuns.hashCode(bounds.width(), bounds.height());
		if (hash != mRendererHash) {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			mCallOnBitmapReady = true;
			mRendererHash = hash;
			mRenderException = null;

			// Replaces the previous worker so that only the most recent hash is rendered; older
			// results are never stored.
			int width = bounds.width();
			int height = bounds.height();
			mWorker = ThreadUtils.switchThread(mThreads, mWorker, () -> {
				CachedRenderable cachedRenderable = new CachedRenderable(mContext, hash, () -> {
					// Uses the size captured together with the hash on the drawing thread.
					return mDrawFuns.draw(width, height);
				});
				try {
					Bitmap b = cachedRenderable.render();
					// Publishing happens under the drawable's lock, the same lock draw() holds, so
					// draw never sees a half-assigned bitmap.
					synchronized (this) {
						if (hash != mRendererHash) {
							b.recycle();
							return;
						}
						mBitmap = b;
						main.run(() -> invalidateSelf());
					}
				} catch (InterruptedException ex) {
					return; // regular termination, do nothing
				} catch (CachedRenderable.RenderException e) {
					synchronized (this) {
						mRenderException = e;
					}
					main.run(() -> invalidateSelf());
				}
			});
			startProgress();
		} else {
			if (mBitmap != null) {
				// The ready callback runs once per hash, on the first draw that actually shows the
				// bitmap, which is on the drawing thread.
				if (mCallOnBitmapReady) {
					if (mOnBitmapReady != null) {
						mOnBitmapReady.run();
					}
					mCallOnBitmapReady = false;
				}
				stopProgress();
				Scale scale = Scale.scaleToFitInside(bounds.width(), bounds.height());
				// Fits the bitmap inside the bounds, centred on the canvas, keeping its aspect
				// ratio.
				scale.applicationMatrix(mMatrix, mSourceRect, new Dimension(mBitmap.getWidth(), mBitmap.getHeight()), Gravity.CENTER(), new Dimension(canvas.getWidth(), canvas.getHeight()), Gravity.CENTER());
				canvas.drawBitmap(mBitmap, AndroidGraphics.getInstance().convertMatrix(mMatrix), mBitmapPaint);
			} else {
				if (mProgressDrawable != null) {
					mProgressDrawable.draw(canvas);
				}
			}
		}
	}

	protected void startProgress() {
		if (mProgressDrawable != null && mProgressDrawable instanceof CircularProgressDrawable) {
			((CircularProgressDrawable) mProgressDrawable).start();
		}
		invalidateSelf();
	}

	protected void stopProgress() {
		if (mProgressDrawable != null && mProgressDrawable instanceof CircularProgressDrawable) {
			((CircularProgressDrawable) mProgressDrawable).stop();
		}
		invalidateSelf();
	}

	@Override
	public void setAlpha(int i) {
		mBitmapPaint.setAlpha(i);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		mBitmapPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * This is useful in a ViewHierarchy like the ListView to prevent possibly long running additional computations
	 * while scrolling when the modified views are detached.
	 */
	public void destroy() {
		try {
			if (mWorker != null) {
				mWorker.interrupt();
			}
		} finally {
			// Resetting the hash forces the next draw to start a new render even with unchanged
			// content and size.
			mRendererHash = 0;
			synchronized (this) {
				// Swapped out under the lock before recycling, so a concurrent draw cannot draw a
				// recycled bitmap.
				Bitmap bitmap = mBitmap;
				mBitmap = null;
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			stopProgress();
		}
	}

	public interface DrawFuns {
		/**
		 * @param width
		 * @param height
		 * @return a unique identifier which describes the canvas including the state.
		 */
		int hashCode(int width, int height);

		/**
		 * Draws the state into a bitmap. This is expected to run in another thread so that it may take longer
		 * computations. Must check for interrupts.
		 *
		 * @param width
		 * @param height
		 * @return a non-null bitmap
		 * @throws CachedRenderable.RenderException if the rendering failed.
		 */
		Bitmap draw(int width, int height) throws InterruptedException, CachedRenderable.RenderException;
	}
}
