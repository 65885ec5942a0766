/*
 * Shows a source as an icon-with-text view with a round badge showing a selection count, which is
 * drawn into a bitmap. setSelectionCount takes a new number from a shared sequence counter for
 * each request that changes the badge. The background render and the main-thread install both
 * compare their number with the counter and stop once a newer request exists, so an older count
 * never replaces a newer one. onLayout places the badge's destination rect around the icon's
 * top-right corner.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImagesText;

import java.util.concurrent.atomic.AtomicInteger;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

public class ViewSource extends ViewImagesText {

	/**
	 * Sequence counter shared by all badge requests; a task holding a value below the current one
	 * is stale.
	 */
	final AtomicInteger mSetSelectionCounter = new AtomicInteger(0);
	/**
	 * Compared with the requested count to skip rendering; set to 0 when the badge is cleared.
	 */
	AtomicInteger mCurrentSelectionCount = new AtomicInteger(0);

	private final int mSelectionCounterColor;

	public ViewSource(final Context context) {
		super(context);
		mSelectionCounterColor = context.getResources().getColor(R.color.filepicker_selection_counter_color);
		setWillNotDraw(false);
	}

	@Override protected void onLayout(final boolean pChanged, final int pLeft, final int pTop, final int pRight, final int pBottom) {
		// A tenth of the smaller side goes on every edge of the icon, e.g. 120 x 100 gives 10 px.
		int padding = (Math.min(getMeasuredWidth(), getMeasuredHeight())) / 10;
		setIconRectPadding(padding, padding, padding, padding);
		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);

		// The badge is a fifth of the smaller side and overlaps the icon's top-right corner; e.g.
		// 120 x 100 with an icon rect at right 110, top 10 gives size 20, x 105 clamped to 100, y
		// -5 clamped to 0, then 2 dp lower.
		Rect r = getIconRect();
		if (r == null) return;
		final int width = getMeasuredWidth();
		final int height = Math.min(getMeasuredWidth(), getMeasuredHeight());
		final int size = (height / 5);
		int x = r.right - (size / 4);
		int y = r.top - (size * 3) / 4;
		if ((x + size) > width) {
			x = width - size;
		}
		if (y < 0) {
			y = 0;
		}
		y += UIProperties.dipToPix(2);
		mDstSelection.set(x, y, x + size, y + size);
	}

	@Override protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
	}

	@Override protected void onDraw(final Canvas pCanvas) {
		super.onDraw(pCanvas);
	}

	public int nextSequence() {
		return mSetSelectionCounter.incrementAndGet();
	}

	public int currentSequence() {
		return mSetSelectionCounter.get();
	}

	public void setSelectionCount(final int count) {
		// Clearing bumps the sequence so pending renders are discarded, and the bitmap is removed
		// on the main thread only if no newer request has started.
		if (count <= 0) {
			final int sequence = mSetSelectionCounter.incrementAndGet();
			mCurrentSelectionCount.set(0);
			Task.create(Exec.inMain(),
					() -> {
						if (sequence != mSetSelectionCounter.get()) {
							return Result.none();
						}
						mCurrentSelectionCount.set(0);
						setBitmapSelection(null);
						invalidate();
						return Result.none();
					});
			return;
		} else {
			// compareAndSet with the same value on both sides is only an equality test and writes
			// nothing.
			if (mCurrentSelectionCount.compareAndSet(count, count)) {
				return;
			}
		}
		final int sequence = nextSequence();
		// Rendering runs in the background and gives up with an Interrupted error if a newer
		// request has started.
		Task.create(Exec.inBackground(), () -> {
					if (sequence < currentSequence()) {
						return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
					}
					final int widthDP = 24;
					int sizeDP = UIProperties.dipToPix(widthDP);
					int fontSizeDP = UIProperties.dipToPix(18);
					Bitmap bitmapBadge = Bitmap.createBitmap(sizeDP, sizeDP, Bitmap.Config.ARGB_4444);
					bitmapBadge.eraseColor(0x00000000);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					Canvas canvasLarge = new Canvas(bitmapBadge);
					paint.setColor(mSelectionCounterColor);
					paint.setStyle(Paint.Style.FILL);
					canvasLarge.drawArc(new RectF(0, 0, sizeDP, sizeDP), 0, 360, true, paint);
					paint.setColor(0xFFFFFFFF); // text color
					String text = "" + count;
					paint.setTextSize(fontSizeDP);
					Rect bounds = new Rect();

					//Scale down the TextSize until its in the SelectCircle
					int EDGE_MARGIN = 4;
					// Squared radius for the fit test, e.g. a 48 px badge gives (24 - 4)^2 = 400.
					int maxRadius = (sizeDP >> 1) - EDGE_MARGIN;
					maxRadius *= maxRadius;
					// The font shrinks by 4 px per pass, starting 4 px below 18 dp, until the
					// centered text's corner lies within maxRadius of the point EDGE_MARGIN in
					// from the center.
					do {
						fontSizeDP -= EDGE_MARGIN;
						paint.setTextSize(fontSizeDP);
						paint.getTextBounds(text, 0, text.length(), bounds);
						//swap top and bottom so that bottom holds the height above the baseline
						int smallBottom = bounds.bottom;
						bounds.bottom = -bounds.top;
						bounds.top = smallBottom;
						//Center the Text in the Rect
						int centeredX = (sizeDP - bounds.width()) / 2;
						int centeredY = (sizeDP - bounds.height()) / 2;
						int diffX = centeredX - ((sizeDP >> 1) - EDGE_MARGIN);
						int diffY = centeredY - ((sizeDP >> 1) - EDGE_MARGIN);

						if ((diffX * diffX) + (diffY * diffY) < maxRadius) {
							bounds.left = bounds.left + centeredX;
							bounds.right = bounds.right + centeredX;
							bounds.bottom = bounds.bottom + centeredY;
							bounds.top = bounds.top + centeredY;
							break;
						}
					} while (true);
					float textWidth = paint.measureText(text);
					paint.setTextAlign(Paint.Align.LEFT);
					// After the swap and the offset, bounds.bottom is centeredY plus the height
					// above the baseline, so drawing at that baseline centers the text vertically.
					canvasLarge.drawText(text, (sizeDP - textWidth) / 2, bounds.bottom, paint);
					return Result.ok(bitmapBadge);
				}
		).whenDone(Exec.inMain(), bitmap -> {
					// The sequence is checked again on the main thread, because a newer request
					// may have started during rendering; only current, successful bitmaps are
					// installed.
					if (sequence < currentSequence()) {
						return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
					}
					if (bitmap.hasErr()) {
						return bitmap;
					}
					setBitmapSelection(bitmap.get());
					postInvalidate();
					return bitmap;
				}
		);
	}
}
