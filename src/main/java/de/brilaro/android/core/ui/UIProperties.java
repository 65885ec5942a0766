/*
 * Holds device-wide UI metrics in one process-wide instance. create measures the default display
 * once, sorts its diagonal in inches into one of four size classes and precomputes density-scaled
 * sizes; the static helpers read those values through get. get blocks any caller until create has
 * published the instance, so create must run before or alongside the first lookup. The helpers
 * pick between per-size-class values and convert dp to pixels with the stored density, and
 * postIfNeeded sends work to the main thread's handler.
 */
package de.brilaro.android.core.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import de.brilaro.core.log.Log;

import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("deprecation")
public final class UIProperties
{
	/**
	 * Size classes are ordered from smallest to largest; IsScreenTablet relies on the two tablet
	 * classes having the highest values.
	 */
	private static int SCREEN_SIZE_SMALL_SMARTPHONE = 0;
	private static int SCREEN_SIZE_BIG_SMARTPHONE = 1;
	private static int SCREEN_SIZE_TABLET_SMALL = 2;
	private static int SCREEN_SIZE_TABLET_BIG = 3;

	private Handler mHandler;

	private int mUIMinComponentSize;
	private int mUIWidthMinButton;
	private int mPadding, mMargin, mMarginMin;

	private int mScreenSizeType;
	private float mScreenSizeInch, mDisplayDensity;
	private ColorStateList mBtnActionTextColor;
	private int mBtnActionBackgroundResId;
	private Typeface mBtnActionTypeface;

	/**
	 * Holds the one instance set by create; get waits on this object's monitor until it is
	 * non-null.
	 */
	private static AtomicReference<UIProperties> mSingleton = new AtomicReference<UIProperties>();

	private UIProperties(Builder builder)
	{
		DisplayMetrics metrics = getDisplayMetrics(builder.context);

		mScreenSizeInch = getScreenSize(metrics);
		// Thresholds are tested from largest down, so each diagonal lands in exactly one class:
		// 7.0 inches fails > 8.5, passes >= 6.6 and becomes the small tablet class.
		if (isScreenBigTabletSize(mScreenSizeInch))
			mScreenSizeType = SCREEN_SIZE_TABLET_BIG;
		else if (isScreenTabletSize(mScreenSizeInch))
			mScreenSizeType = SCREEN_SIZE_TABLET_SMALL;
		else if (isScreenBigSmartphoneSize(mScreenSizeInch))
			mScreenSizeType = SCREEN_SIZE_BIG_SMARTPHONE;
		else
			mScreenSizeType = SCREEN_SIZE_SMALL_SMARTPHONE;

		mDisplayDensity = metrics.density;

		// Sizes are in pixels, converted from dp with truncation: at density 2.0 the minimum
		// component size is 96 and the padding 12.
		mUIMinComponentSize = (int) (48 * mDisplayDensity);
		mUIWidthMinButton = (int) (100 * mDisplayDensity);

		mPadding = (int) (6 * mDisplayDensity);
		mMargin = (int) (9 * mDisplayDensity);
		mMarginMin = (int) (4 * mDisplayDensity);

		mBtnActionTextColor = builder.btnActionTextColor;
		mBtnActionBackgroundResId = builder.btnActionBackgroundResId;
		mBtnActionTypeface = builder.btnActionTypeface;

		// Bound to the main looper so postIfNeeded can run work on the UI thread from any thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static class Builder
	{
		private final Context context;
		private ColorStateList btnActionTextColor;
		private int btnActionBackgroundResId = -1;
		private Typeface btnActionTypeface = Typeface.DEFAULT_BOLD;

		public Builder(Context context, ColorStateList btnActionColor)
		{
			this.context = context;
			btnActionTextColor = btnActionColor;
		}

		public Builder setBtnActionTextColor(ColorStateList btnActionTextColor)
		{
			this.btnActionTextColor = btnActionTextColor;
			return this;
		}

		public Builder setBtnActionTypeface(Typeface btnActionTypeface)
		{
			this.btnActionTypeface = btnActionTypeface;
			return this;
		}
	}

	public static boolean isMainThread()
	{
		return (Thread.currentThread() == Looper.getMainLooper().getThread());
	}

	/**
	 * Returns true when the runnable was queued for the main thread, and false when it already ran
	 * synchronously on the calling thread.
	 */
	public static boolean postIfNeeded(Runnable runnable)
	{
		if (!isMainThread()) {
			get().mHandler.post(runnable);
			return true;
		} else {
			// we know we are in main thread, so execute
			runnable.run();
			return false;
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context ctx)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);
		return metrics;
	}

	/**
	 * Compares the diagonal measured at creation with a fresh measurement, both in inches and in
	 * centimetres (times 2.54), and reclassifies the stored value for the label.
	 */
	private String getDebugScreenInfo(Context context)
	{

		String result = "";
		String sizeType = "";
		if (isScreenBigTabletSize(mScreenSizeInch))
			sizeType = "Big Tablet";
		else if (isScreenTabletSize(mScreenSizeInch))
			sizeType = "Small Tablet";
		else if (isScreenBigSmartphoneSize(mScreenSizeInch))
			sizeType = "Big Smartphone";
		else
			sizeType = "Small Smartphone";

		float currentInch = getScreenSize(getDisplayMetrics(context));

		result = "Screen Size at App start: " + String.format("%.2f", mScreenSizeInch) + " inch ("
				+ String.format("%.2f", mScreenSizeInch * 2.54f) + " cm)" + "\n" + "Screen Size now: "
				+ String.format("%.2f", currentInch) + " inch (" + String.format("%.2f", currentInch * 2.54f) + " cm)"
				+ "\n" + "Screen Size Type: " + sizeType + "\n";

		return result;
	}

	/**
	 * Diagonal in inches from pixel counts over physical dpi: 1080 x 1920 at 480 dpi gives 2.25
	 * and 4.0 inches, so sqrt(21.06), about 4.59, a big smartphone.
	 */
	private static float getScreenSize(DisplayMetrics metrics)
	{
		DisplayMetrics dm = metrics;

		float x = dm.widthPixels / dm.xdpi;
		float y = dm.heightPixels / dm.ydpi;

		return (float) Math.sqrt(x * x + y * y);
	}

	public static int dipToPix(float dip)
	{
		return (int) (dip * get().mDisplayDensity);
	}

	/**
	 * Picks a dp value by size class and scales it; both smartphone classes share the smartphone
	 * argument.
	 */
	public static int dipToPix(float tablet, float smartphone)
	{
		if (IsScreenTablet())
			return dipToPix(tablet);
		else
			return dipToPix(smartphone);
	}

	public static int dipToPix(float tablet_big, float smalltablet, float smartphone)
	{
		if (IsScreenTabletBig())
			return dipToPix(tablet_big);
		if (IsScreenTabletSmall())
			return dipToPix(smalltablet);
		else
			return dipToPix(smartphone);
	}

	/**
	 * Tests the tablet classes first, then the small smartphone; any remaining case is the big
	 * smartphone.
	 */
	public static int dipToPix(float tablet_big, float smalltablet, float smartphone, float small_smartphone)
	{
		if (IsScreenTabletBig())
			return dipToPix(tablet_big);
		if (IsScreenTabletSmall())
			return dipToPix(smalltablet);
		if (IsScreenSmallSmartphone())
			return dipToPix(small_smartphone);
		else
			return dipToPix(smartphone);
	}

	/**
	 * Like dipToPix but returns the chosen value unscaled.
	 */
	public static int pix(int tablet, int smartphone)
	{
		if (IsScreenTablet())
			return tablet;
		else
			return smartphone;
	}

	public static int pix(int tablet_big, int smalltablet, int smartphone)
	{
		if (IsScreenTabletBig())
			return tablet_big;
		if (IsScreenTabletSmall())
			return smalltablet;
		else
			return smartphone;
	}

	/**
	 * Same class selection as the dipToPix variants, returning the chosen float unchanged.
	 */
	public static float pt(float tablet_big, float smalltablet, float smartphone)
	{
		if (IsScreenTabletBig())
			return tablet_big;
		if (IsScreenTabletSmall())
			return smalltablet;
		else
			return smartphone;
	}

	public static float pt(float tablet_big, float smalltablet, float smartphone, float smartsmallphone)
	{
		if (IsScreenTabletBig())
			return tablet_big;
		if (IsScreenTabletSmall())
			return smalltablet;
		if (IsScreenSmallSmartphone())
			return smartsmallphone;
		else
			return smartphone;
	}

	/**
	 * Unlike dipToPix, keeps the fractional pixel: 1.5 dp at density 3.0 gives 4.5.
	 */
	public static float dipToSubPix(float dip)
	{
		return dip * get().mDisplayDensity;
	}

	/**
	 * Truncates toward zero: 25 pixels at density 2.0 gives 12.
	 */
	public static int pixToDip(float pix)
	{
		return (int) (pix / get().mDisplayDensity);
	}

	public static boolean IsScreenSmallSmartphone()
	{
		return get().mScreenSizeType == SCREEN_SIZE_SMALL_SMARTPHONE;
	}

	public static boolean IsScreenSmarphone()
	{
		return get().mScreenSizeType == SCREEN_SIZE_BIG_SMARTPHONE
				|| get().mScreenSizeType == SCREEN_SIZE_SMALL_SMARTPHONE;
	}

	public static boolean IsScreenTablet()
	{
		return get().mScreenSizeType >= SCREEN_SIZE_TABLET_SMALL;
	}

	public static boolean IsScreenTabletSmall()
	{
		return get().mScreenSizeType == SCREEN_SIZE_TABLET_SMALL;
	}

	public static boolean IsScreenTabletBig()
	{
		return get().mScreenSizeType == SCREEN_SIZE_TABLET_BIG;
	}

	public static String GetDebugScreenSize(Context context)
	{
		return get().getDebugScreenInfo(context);
	}

	public static int GetMinSize()
	{
		return get().mUIMinComponentSize;
	}

	public static int GetPadding()
	{
		return get().mPadding;
	}

	public static int GetMargin()
	{
		return get().mMargin;
	}

	public static int GetMarginMin()
	{
		return get().mMarginMin;
	}

	/**
	 * Returns at once when the instance exists; otherwise blocks until create calls notifyAll,
	 * swallowing interrupts and waiting again, so it never returns if create is never called.
	 */
	public static UIProperties get()
	{
		UIProperties properties = mSingleton.get();
		if (properties == null)
		{
			// wait for Singleton
			synchronized (mSingleton)
			{
				while (true)
				{
					{
						properties = mSingleton.get();
					}
					if (properties != null)
					{
						break;
					}
					try
					{
						mSingleton.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
		return properties;
	}

	public static Interpolator GetAnimationInterpolator()
	{
		return new DecelerateInterpolator();
	}

	/**
	 * Applies the shared 200 ms duration and a new decelerating interpolator to the given
	 * animation.
	 */
	public static void SetDefaultSettingsAnimation(Animation anim)
	{
		anim.setDuration(GetAnimationDuration());
		anim.setInterpolator(GetAnimationInterpolator());
	}

	/**
	 * Only the first call builds the instance; later calls log a warning and return the existing
	 * one, ignoring their builder.
	 */
	public synchronized static UIProperties create(Builder builder)
	{
		if (mSingleton.get() != null)
		{
			Log.w(UIProperties.class, "UIPorperties has been already created!");
			return mSingleton.get();
		}
		// create singleton
		synchronized (mSingleton)
		{
			mSingleton.set(new UIProperties(builder));
			// Wakes every thread blocked in get.
			mSingleton.notifyAll();
		}
		return mSingleton.get();
	}

	/**
	 * Diagonal thresholds in inches; 4.4 and 6.6 are inclusive, 8.5 exclusive.
	 */
	private static boolean isScreenBigSmartphoneSize(float inch)
	{
		return (inch >= 4.4);
	}

	private static boolean isScreenBigTabletSize(float inch)
	{
		return (inch > 8.5);
	}

	private static boolean isScreenTabletSize(float inch)
	{
		return (inch >= 6.6);
	}

	public static long GetAnimationDuration()
	{
		return 200;
	}
}
