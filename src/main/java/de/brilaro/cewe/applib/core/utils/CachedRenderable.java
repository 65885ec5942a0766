package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * A helper class which tries to use a PNG file as a cache for a bitmap. Please note: there is currently no cleaning
 * implemented yet, so you should take care of this yourself by serializing with your content identifiers.
 */
public class CachedRenderable {
	RenderFun mRenderFun;
	int mHash;
	Context mContext;
	ThreadGroup mThreads;
	/**
	 * Static, so every instance in the process serialises cache file lookup, deletion and encoding
	 * against each other.
	 */
	static Object mCacheLock = new Object();

	// a semaphore to limit the maximum concurrency of graphics operations.
	Semaphore mSemaphore;
	/**
	 * Shared by all instances built without an explicit semaphore: at most 4 renders or encodes
	 * run at once process-wide.
	 */
	static Semaphore sDefaultSemaphore = new Semaphore(4);

	/**
	 * The cache file is encoded in a thread which render() forks into this instance's thread group.
	 */
	public CachedRenderable(Context context, Semaphore semaphore, int hash, RenderFun renderFun) {
		mHash = hash;
		mRenderFun = renderFun;
		mContext = context;
		mSemaphore = semaphore;
		mThreads = new ThreadGroup(getClass().getName());
	}

	public CachedRenderable(Context context, int hash, RenderFun renderFun) {
		this(context, sDefaultSemaphore, hash, renderFun);
	}


	static File getCachePath(Context context, int modelHash) throws IOException {
		File dir = new File(context.getCacheDir(), CachedRenderable.class.getName());
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("could not create " + dir.getAbsolutePath());
			}
		}

		// The file name is only the hash, so two different contents with the same hash share one
		// cache file.
		return new File(dir, String.format("%d.png", modelHash));
	}

	/**
	 * Obtains the bitmap either from the cache or by invoking the renderer. A freshly rendered bitmap is written
	 * into the cache by a forked thread.
	 */
	public Bitmap render() throws InterruptedException, RenderException {

		if (mSemaphore != null) {
			// The permit is held until the end of render(), or, once the encoder thread exists,
			// until that thread finishes encoding, so encoding counts against the concurrency
			// limit.
			mSemaphore.acquire();
		}

		Bitmap b;
		Thread encoder = null;
		try {

			File cachePath = null;

			synchronized (mCacheLock) {
				try {
					cachePath = getCachePath(mContext, mHash);
				} catch (IOException e) {
					if (Interrupt.traceContainsInterrupt(e)) {
						throw new InterruptedException();
					}
					Log.e(getClass(), e);
				}

				Interrupt.check();
				if (cachePath != null && cachePath.exists()) {
					try {
						IBitmap ibitmap = AndroidGraphics.getInstance().decodeFile(cachePath);
						if (ibitmap != null) {
							// return from cache
							Bitmap bmp = ((AndroidBitmap) ibitmap).unwrap();
							// A cache hit returns inside the try, so the finally block releases
							// the permit because no encoder was started.
							return bmp;
						}
					} catch (Throwable e) {
						if (Interrupt.traceContainsInterrupt(e)) {
							throw new InterruptedException();
						}
					}
				}
				//bitmap not usable or cache does not exist
				if (cachePath != null) {
					// An unreadable or partial file is removed so it is not decoded again on the
					// next call.
					cachePath.delete();
				}
			}

			// else recompute
			b = mRenderFun.render();
			Interrupt.check();

			// convert and copy as an independent Bitmap, without detached objects
			final IBitmap skiaBitmap = UtilBitmap.copy(SkiaGraphics.getInstance(), AndroidBitmap.wrap(b));

			// and encode in another thread
			final File finalCachePath = cachePath;
			try {
				SimpleCondition cnd = new SimpleCondition();
				encoder = Forked.forkInto(mThreads, () -> {
					synchronized (mCacheLock) {
						// Signalled only once the cache lock is held, so the caller returns after
						// the encoder has taken the lock and a following render for the same hash
						// waits for the encoding to finish.
						cnd.signal();
						try {

							// finalCachePath may be null if the cache directory could not be
							// created; that failure is only logged.
							skiaBitmap.getGraphics().encodeFile(skiaBitmap, finalCachePath, IGraphics.IImageFormat.PNG, 100);
						} catch (Throwable t) {
							Log.e(getClass(), t);
						} finally {
							if (mSemaphore != null) {
								// The encoder owns the permit from here on; the outer finally
								// skips releasing it because encoder is non-null.
								mSemaphore.release();
							}
						}
					}
				});
				cnd.await(); // the thread must have been started
			} catch (Throwable t) {
				Log.e(getClass(), t);
				//fallthrough, we've got the bitmap
			}
		} catch (Throwable t) {
			// the final guard keeper
			Interrupt.rethrow(t);
			if (t instanceof RenderException) {
				throw t;
			} else {
				throw new RenderException(t);
			}
		} finally {
			// Releases the permit on every path where no encoder took it over: cache hit, render
			// failure, or a failed fork.
			if (encoder == null) {
				if (mSemaphore != null) {
					mSemaphore.release();
				}
			}
		}


		return b;

	}

	public interface RenderFun {
		/**
		 * Renders the bitmap. This method is expected to check for InterruptedException's using {@link de.brilaro.core.concurrent.Interrupt#check()}.<br>
		 * This might also be used in synchronized manner so that OOM failures due to complex and high res
		 * rendertasks are reduced. There is also a limit for the maximum concurrency.
		 * @return a non-null Bitmap
		 */
		Bitmap render() throws InterruptedException, RenderException;
	}

	/**
	 * A helper exception type for the RenderFun render method so that it does not leak a plain Exception.
	 */
	public static class RenderException extends Exception {
		public RenderException() {
		}

		public RenderException(String message) {
			super(message);
		}

		public RenderException(String message, Throwable cause) {
			super(message, cause);
		}

		public RenderException(Throwable cause) {
			super(cause);
		}

		public RenderException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
			super(message, cause, enableSuppression, writableStackTrace);
		}
	}

}
