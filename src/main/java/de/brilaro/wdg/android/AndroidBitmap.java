/*
 * Wraps an Android Bitmap behind the IBitmap interface, takes bitmaps from a shared pool and hands
 * them back to it, and guards access with a reentrant lock plus the object monitor. Instances come
 * from wrap, create, decodeResource or createAndroidBitmap. lockData and unlockData pin the pixels
 * through native calls and expose them as a direct buffer, counting nested locks. destroy recycles
 * the bitmap into the pool only when a reflective check finds its native handle still live, and
 * setDestroyable(false) turns destruction into a no-op.
 */
package de.brilaro.wdg.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.TypedValue;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.DestroyableInterceptor;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ImageDecoderOptions;
import com.brilaro.wdg.MemoryManager;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.sohandler.SoContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class AndroidBitmap implements IBitmap, DestroyableInterceptor {
	private Bitmap mBitmap;
	private boolean mDestroyed;
	private int mCount;
	private boolean mIgnoreDestroy;
	private Dimension mDimension;

	private ByteBuffer mPixelBuffer;
	private ReentrantLock mThreadLock = new ReentrantLock();
	static BitmapCheck sBitmapCheck;
	static {
		SoContext.loadJNI("libandroid_graphics.so");
		sBitmapCheck = new BitmapCheck();
	}

	/**
	 * The decoder result is cast to AndroidBitmap, so AndroidGraphics must produce that type. The
	 * stream is closed in every case, and an IOException from opening or closing becomes a
	 * DecodingException.
	 */
	public static AndroidBitmap decodeResource(Context ctx, int rid,
			ImageDecoderOptions options) throws DecodingException {
		TypedValue tv = new TypedValue();
		InputStream inStream;
		try {
			inStream = ctx.getResources().openRawResource(rid, tv);
			try {
				AndroidBitmap bitmap = (AndroidBitmap) AndroidGraphics
						.getInstance().decodeStream(inStream, options);
				bitmap.mDimension = new Dimension(bitmap.getWidth(),
						bitmap.getHeight());
				return bitmap;

			} finally {
				inStream.close();
			}
		} catch (IOException e) {
			throw new DecodingException(e);
		}
	}

	public static AndroidBitmap decodeResource(Context ctx, int rid)
			throws DecodingException {
		return decodeResource(ctx, rid, null);
	}

	/**
	 * Both 8888 orders map to ARGB_8888, but getPixelFormat maps ARGB_8888 back only to
	 * PM_RGBA_8888, so a BGRA round trip comes back as RGBA. Any other format throws
	 * IllegalArgumentException.
	 */
	public static Config getAndroidBitmapConfig(PixelFormat pf) {
		switch (pf) {
		case PM_RGBA_8888:
		case PM_BGRA_8888:
			return Config.ARGB_8888;
		case N8:
			return Config.ALPHA_8;
		}
		throw new IllegalArgumentException("the pixelformat " + pf
				+ " is not supported by android");
	}

	public static PixelFormat getPixelFormat(Config config) {
		switch (config) {
		case ARGB_8888:
			return PixelFormat.PM_RGBA_8888;
		case ALPHA_8:
			return PixelFormat.N8;
		}
		throw new IllegalArgumentException("the config " + config
				+ " is not supported by PixelFormat");

	}

	/**
	 * Creates a new bitmap with seamless compatibility to the given one without
	 * making a subcopy. This is only possible for implementers of this
	 * interface for the corresponding graphics factory otherwise the data is
	 * copied implicitly.
	 * 
	 * @param other
	 *            the Bitmap to get copied
	 * @return A newly created IBitmap
	 */
	public static AndroidBitmap createAndroidBitmap(IBitmap other) {
		try {
			other.lockBitmap();

			// An existing AndroidBitmap is returned as the same instance, not a copy, so
			// destroying the result also destroys the argument.
			if (other instanceof AndroidBitmap) {
				return (AndroidBitmap) other;
			} else {
				Config config = getAndroidBitmapConfig(other.getPixelFormat());

				// Other implementations get a pooled bitmap of equal size and matching config,
				// which is filled by copying while the source stays locked.
				AndroidBitmap bmp = AndroidBitmap.wrap(BitmapPoolFactory
						.getDefaultPool().borrowBitmap(other.getWidth(),
								other.getHeight(), config));

				UtilBitmap.copy(other, bmp);
				return bmp;
			}
		} finally {
			other.unlockBitmap();
		}
	}

	@Override
	public void setDestroyable(boolean what) {
		try {
			mThreadLock.lock();
			// While this flag is true, recycle, and so destroy, returns without doing anything.
			mIgnoreDestroy = !what;
		} finally {
			mThreadLock.unlock();
		}
	}

	private AndroidBitmap() {
	}

	public static AndroidBitmap wrap(Bitmap bmp) {
		if (bmp == null)
			return null;
		AndroidBitmap abmp = new AndroidBitmap();
		abmp.mBitmap = bmp;
		abmp.mDimension = new Dimension(bmp.getWidth(), bmp.getHeight());
		return abmp;
	}

	public static AndroidBitmap create(int width, int height) {
		Bitmap bmp = BitmapPoolFactory.getDefaultPool().borrowBitmap(width,
				height, Config.ARGB_8888);
		return wrap(bmp);
	}

	@Override
	public void destroy() {
		try {
			mThreadLock.lock();
			recycle();
		} finally {
			mThreadLock.unlock();
		}
	}

	public synchronized void recycle() {
		if (mIgnoreDestroy) {
			return;
		}
		if (mDestroyed)
			return;
		// Only a wrapper that still holds a bitmap becomes destroyed. The bitmap goes back to the
		// pool only if BitmapCheck sees a live native handle; otherwise it is just dropped.
		Bitmap bmp = mBitmap;
		if (bmp != null) { // maybe null
			mBitmap = null;
			mDestroyed = true;
			if (checkValidity(bmp)) {
				BitmapPoolFactory.getDefaultPool().returnBitmap(bmp);
			}
		}
	}

	static boolean checkValidity(Bitmap bmp) {

		return sBitmapCheck.isValid(bmp);
	}

	public Bitmap getPlatformBitmap() {
		checkDestroyed();
		return mBitmap;
	}

	/**
	 * Unwrap the native bitmap object without destroying.
	 * 
	 * @return the platform native bitmap.
	 */
	public Bitmap getDelegate() {
		// Unlike getPlatformBitmap, this skips checkDestroyed, so after recycle it returns null
		// instead of throwing.
		return mBitmap;
	}

	@Override
	public boolean isDestroyed() {
		return mDestroyed;
	}

	@Override
	public int getWidth() {
		checkDestroyed();
		return mBitmap.getWidth();
	}

	@Override
	public int getHeight() {
		checkDestroyed();
		return mBitmap.getHeight();
	}

	@Override
	public PixelFormat getPixelFormat() {
		checkDestroyed();
		return getPixelFormat(mBitmap.getConfig());
	}

	@Override
	public int getDensity() {
		checkDestroyed();
		return mBitmap.getDensity();
	}

	@Override
	public void setDensity(int density) {
		checkDestroyed();
		mBitmap.setDensity(density);
	}

	@Override
	public void eraseColor(int color) {
		try {
			mThreadLock.lock();

			checkDestroyed();
			mBitmap.eraseColor(color);
		} finally {
			mThreadLock.unlock();
		}
	}

	@Override
	public ByteBuffer lockData() {
		try {
			mThreadLock.lock();
			// On success the thread lock stays held after return and is released by unlockData.
			// mCount tracks nested calls, so each call needs a matching unlockData.
			synchronized (this) {
				checkDestroyed();
				mCount++;

				// Nested calls reuse the buffer but still lock the native pixels, so each native
				// unlock in unlockData stays balanced.
				if (mPixelBuffer != null) {
					nativeLockPixelsAPI8(mBitmap);
					return mPixelBuffer;
				}

				// The byte size is computed as a long before the cast. For example, 1000x1000 at
				// 32 bits per pixel gives 1000*1000*32/8 = 4,000,000 bytes.
				mPixelBuffer = MemoryManager
						.getByteBufferFromAddress(
								nativeLockPixelsAPI8(mBitmap),
								(int) ((long) mBitmap.getWidth()
										* mBitmap.getHeight()
										* getPixelFormat().getBitsPerPixel() / 8));
				return mPixelBuffer;
			}
		} catch (Throwable t) {
			// Any failure, including checkDestroyed, releases the thread lock before rethrowing,
			// since the caller will not call unlockData.
			mThreadLock.unlock();
			throw t;
		}
	}

	@Override
	public synchronized void unlockData() {
		// The thread lock is released first, so it is freed even if checkDestroyed then throws.
		// With no buffer, the count is left unchanged.
		mThreadLock.unlock();
		checkDestroyed();
		if (mPixelBuffer == null)
			return;
		mCount--;
		nativeUnlockPixelsAPI8(mBitmap);
		// this is to get the nio buffer released
		if (mCount == 0) {
			mPixelBuffer = null;
		}
	}

	@Override
	public void checkDestroyed() {
		if (mDestroyed)
			throw new IllegalStateException("already destroyed");
	}

	@Override
	public AndroidGraphics getGraphics() {
		return AndroidGraphics.getInstance();
	}

	@Override
	public void lockBitmap() {
		mThreadLock.lock();
	}

	@Override
	public void unlockBitmap() {
		mThreadLock.unlock();
	}

	@Override
	public Dimension getDimension() {
		return mDimension;
	}

	/**
	 * Detaches the android bitmap from this wrapper and returns it.
	 * 
	 * @return the android bitmap
	 */
	public Bitmap unwrap() {
		// Clearing mBitmap before destroy means recycle finds no bitmap, so the detached bitmap is
		// not handed back to the pool and the wrapper is not marked destroyed.
		Bitmap tmp = mBitmap;
		mBitmap = null;
		destroy();
		return tmp;
	}

	@Override
	protected void finalize() throws Throwable {
		mBitmap = null;
		super.finalize();
	}

	private static native long nativeLockPixelsAPI8(Bitmap bitmap);

	private static native long nativeUnlockPixelsAPI8(Bitmap bitmap);

	/**
	 * Reads Bitmap.mFinalizer and its mNativeBitmap by reflection. If either field is missing, the
	 * exception is swallowed, nativeBitmapField stays null, and isValid answers true for every
	 * bitmap.
	 */
	static class BitmapCheck {
		Class bitmapClass;
		Class finalizerClass;
		Field finalizerField;
		Field nativeBitmapField;
		boolean nativeBitmapIsLong;

		public BitmapCheck() {
			try {
				bitmapClass = Class.forName("android.graphics.Bitmap");
				finalizerField = bitmapClass.getDeclaredField("mFinalizer");
				finalizerField.setAccessible(true);
				finalizerClass = finalizerField.getType();
				nativeBitmapField = finalizerClass
						.getDeclaredField("mNativeBitmap");
				nativeBitmapField.setAccessible(true);
				nativeBitmapIsLong = nativeBitmapField.getType().equals(
						Long.TYPE);
			} catch (ClassNotFoundException e) {
			} catch (NoSuchFieldException e) {
			}
		}

		private boolean checkNBZero(Object nb) {
			if (nativeBitmapIsLong) {
				return ((Long) nb).longValue() == 0;
			}
			return ((Integer) nb).intValue() == 0;
		}

		/**
		 * Returns false when the finalizer or its native handle is null or the handle value is
		 * zero; an access failure counts as valid.
		 */
		boolean isValid(Bitmap bmp) {
			if (nativeBitmapField == null) {
				return true;
			}

			try {
				Object finalizer = finalizerField.get(bmp);
				if (finalizer == null) {
					return false;
				} else {
					Object nativeBitmapObj = nativeBitmapField.get(finalizer);
					if (nativeBitmapObj == null) {
						return false;
					}
					if (checkNBZero(nativeBitmapObj)) {
						return false;
					} else {
						return true;
					}

				}
			} catch (IllegalAccessException e) {
			}

			return true;
		}
	};
}
