/*
 * Paints this layout's background as a radial gradient whose outer colour comes from the average
 * colour of a bitmap's central region. setBackgroundGradientAsync interrupts the previous task and
 * starts a new one on a background executor. That task takes the shared lock, computes the colour,
 * and posts the gradient update to the UI thread, which releases the lock after the drawable is
 * set. So a newer task cannot start computing until the older task's update has been applied or
 * abandoned. createGradientDrawable builds a drawable that recomputes its radius from the canvas
 * size on every draw, as chosen by GradientFit.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.core.lang.NotYetImplementedException;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.FlatLock;
import std.concurrent.Task;

public class ViewDynamicBackground extends RelativeLayout
{

	/**
	 * Starts as an already finished successful task, so the first call to
	 * setBackgroundGradientAsync can interrupt it without a null check.
	 */
	private Task<Integer> mSetBackgroundTask = Task.create(Result.ok(1));
	private FlatLock mSetBackgroundLock      = new FlatLock();

	public ViewDynamicBackground(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent callers cannot interleave the interrupt of the old task with
	 * the replacement of mSetBackgroundTask.
	 */
	public synchronized void setBackgroundGradientAsync(final IBitmap bmp) throws InterruptedException {
		// cancel currently active task
		mSetBackgroundTask.interrupt();

		mSetBackgroundTask = Task.create(Exec.inBackground(), () -> {

			try {
				// Once taken, the lock is released in exactly one of three places: after a compute
				// failure, after an interruption, or in the posted UI runnable.
				mSetBackgroundLock.lock();
			} catch (InterruptedException e) {
				return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
			}

			final int backgroundColor;
			try {
				backgroundColor = computeBackgroundColor(bmp, null);
			} catch (Throwable e) {
				// Released before rethrowing so that a bitmap that fails to compute, for example
				// one with an unsupported pixel format, does not block every later task.
				mSetBackgroundLock.unlock();
				throw e;
			}

			// only set if not interrupted
			if (Thread.currentThread().isInterrupted()) {
				mSetBackgroundLock.unlock();
				return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
			}

			// Alpha 51 of 255 is about 20 percent. The inner colour is translucent white and the
			// outer one is the averaged colour with its own alpha replaced, so an average of (200,
			// 10, 10, 255) becomes (51, 200, 10, 10).
			post(() -> {
				try {
					setBackgroundGradient(
							Color.argb(51, 255, 255, 255),
							Color.argb(
									51,
									Color.red(backgroundColor),
									Color.green(backgroundColor),
									Color.blue(backgroundColor)
							)
					);
				} finally {
					// The finally block unlocks even if setting the drawable throws, so the next
					// queued task can proceed.
					mSetBackgroundLock.unlock();
				}
			});

			return Result.ok(backgroundColor);
		});

	}

	public void setBackgroundGradient(int colorInner, int colorOuter) {
		setBackgroundGradient(GradientFit.FIT_MIN, colorInner, colorOuter);
	}

	public void setBackgroundGradient(GradientFit fit, int colorInner, int colorOuter) {
		setBackgroundDrawable(createGradientDrawable(fit, colorInner, colorOuter));
	}

	public static GradientDrawable createGradientDrawable(GradientFit fit, int colorInner, int colorOuter) {

		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorInner, colorOuter})
		{
			@Override
			public void draw(Canvas canvas) {

				// The radius is taken from the canvas on each draw, so it follows size changes.
				// For example, a 1080x600 canvas with FIT_MIN gets radius 600, and with FIT_MAX it
				// gets 1080.
				int w = canvas.getWidth();
				int h = canvas.getHeight();

				int radius = 0;
				switch (fit) {
					case FIT_X:
						radius = w;
						break;
					case FIT_Y:
						radius = h;
						break;
					case FIT_MAX:
						radius = Math.max(w, h);
						break;
					case FIT_MIN:
						radius = Math.min(w, h);
						break;
					// Any other fit leaves the radius at 0.
					default:
				}

				setGradientRadius(radius);
				super.draw(canvas);
			}
		};
		g.setGradientType(GradientDrawable.RADIAL_GRADIENT);

		return g;
	}

	/**
	 * Without a sourceRect, the colour is averaged over a centred box of at most 100x100 and at
	 * most half of each dimension. For a 400x300 bitmap the box is (150,100)-(250,200). For a
	 * 120x80 bitmap it is 60x40, giving (30,20)-(90,60).
	 */
	public static int computeBackgroundColor(IBitmap bmp, Rect sourceRect) {
		if (sourceRect == null) {
			// use default source rect
			int centerX = bmp.getWidth() / 2;
			int centerY = bmp.getHeight() / 2;

			int bgColorBoxWidth  = Math.min(100, bmp.getWidth() / 2);
			int bgColorBoxHeight = Math.min(100, bmp.getHeight() / 2);

			sourceRect = new Rect(
					centerX - (bgColorBoxWidth >> 1),
					centerY - (bgColorBoxHeight >> 1),
					centerX + (bgColorBoxWidth >> 1),
					centerY + (bgColorBoxHeight >> 1)
			);
		}

		// get average pixel values
		int[] avgPixVal = new int[4];
		// The four averages come back in the bitmap's channel memory order, and the switch below
		// maps them to ARGB.
		UtilBitmap.getAveragePixelValues(bmp, sourceRect, avgPixVal);

		// create background color
		int backgroundColor;

		// get background color
		switch (bmp.getPixelFormat()) {

			// In RGBA memory order, indices 0 to 3 are red, green, blue and alpha.
			case PM_RGBA_8888:
				backgroundColor = Color.argb(avgPixVal[3], avgPixVal[0], avgPixVal[1], avgPixVal[2]);
				break;

			// In BGRA memory order, blue and red swap places, so index 2 is red and index 0 is
			// blue.
			case PM_BGRA_8888:
				backgroundColor = Color.argb(avgPixVal[3], avgPixVal[2], avgPixVal[1], avgPixVal[0]);
				break;

			default:
				throw new NotYetImplementedException("Unknown pixel format");
		}

		return backgroundColor;
	}

	/**
	 * Chooses which canvas dimension becomes the gradient radius: width, height, the larger or the
	 * smaller of the two.
	 */
	public enum GradientFit
	{
		FIT_MAX,
		FIT_MIN,
		FIT_X,
		FIT_Y
	}
}
