/*
 * Draws the photobook editor's artwork around a double page. On the cover it draws shadow strips
 * just outside the spine cut; on inner pages it draws a stretched spine gradient at the center and
 * stacked page-edge strips on each side, each strip filled with a neighbouring page's background
 * and the counts following the page's position in the book. setGroupId, called from the
 * constructor and from setProjectGroup, fixes the current group, position and estimated border
 * widths; drawForeground then replaces the widths with those actually drawn, and the padding
 * getters report them. Neighbour backgrounds are rendered into reference-counted cache entries,
 * either synchronously or on a two-thread pool when a completion callback is set.
 */
package de.brilaro.cewe.book.render;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.UtilCanvas;

import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import std.datasource.abstractions.dao.Id;

/**
 * Hintergrund- und Seitenrandzeichnung für Fotobücher
 */
public class ArtworkDrawerPhotobook extends ArtworkDrawer {
	private static final int MAX_COUNT_OF_BORDER_LINES = 5;
	private final BookEditor mBookEditor;

	private IBitmap mBmpPageFoldLeft;
	private IBitmap mBmpPageFoldRight;
	private IBitmap mBmpInnerSpineLeft;
	private IBitmap mBmpInnerSpineRight;
	private GroupId mCurrentGroup;
	private boolean mIsOnCover;
	private boolean mIsOnFirstPage;
	private boolean mIsOnLastPage;
	private float mBookPosition; // 0.0f (first page) .. 1.0f (last page)

	/**
	 * Widths of the left and right page-edge strip stacks. setGroupId estimates them,
	 * drawForeground overwrites them with the widths actually drawn, and the padding getters add
	 * them to the shadow widths.
	 */
	private int mWidthBorderLeft = 0;
	private int mWidthBorderRight = 0;

	/**
	 * Scratch rectangles reused by every drawInnerSpine call instead of allocating per frame.
	 */
	private RectF mRFdst = new RectF();
	private Rect mRsrc = new Rect();

	private UtilCanvas.Tileable mTileable = new UtilCanvas.Tileable();

	private IGraphics mGraphics;
	protected IPaint mBackgroundBitmapPaint;
	protected IPaint mPageBackgroundPaint;

	/**
	 * One rendered page-side background, identified by rightSide plus backgroundId. prepareFuture
	 * is non-null while an asynchronous render is pending. refcnt counts the cache's own reference
	 * plus one for each caller handed the entry, and a release that brings it to zero or below
	 * destroys the entry.
	 */
	static class BackgroundRenderData {
		Id backgroundId;
		private IBitmap bitmapBuffer;
		private Rect bitmapRect;
		Future prepareFuture;
		private int refcnt;
		boolean rightSide;

		public Rect getBitmapRect() {
			return bitmapRect;
		}

		public void setBitmapRect(final Rect bitmapRect) {
			this.bitmapRect = bitmapRect;
		}

		public IBitmap getBitmapBuffer() {
			return bitmapBuffer;
		}

		public void setBitmapBuffer(final IBitmap bitmapBuffer) {
			this.bitmapBuffer = bitmapBuffer;
		}

		/**
		 * Cancels a pending render with interruption and frees the buffer; reached through release
		 * once the last reference is gone.
		 */
		synchronized void destroy() {
			if(prepareFuture != null){
				prepareFuture.cancel(true);
			}

			if(bitmapBuffer != null){
				bitmapBuffer.destroy();
			}
		}

		synchronized void addRef() {
			refcnt++;
		}

		synchronized void release() {
			refcnt--;
			if(refcnt<=0){
				destroy();
			}
		}

		/**
		 * Equality ignores buffer, future and count, so List.contains and List.remove on the cache
		 * match entries by side and background id alone. prepareBackgroundCache relies on this to
		 * compare freshly built keys with cached entries.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof BackgroundRenderData) {
				BackgroundRenderData other = (BackgroundRenderData) o;
				return rightSide == other.rightSide
						&& Objects.equals(backgroundId, other.backgroundId);
			}

			return false;
		}
	}

	/**
	 * Cache entries, always accessed while holding this list's monitor.
	 */
	List<BackgroundRenderData> mBackgroundsCache = new ArrayList<>();

	/**
	 * Two worker threads, used only by the asynchronous branch of getBackgroundCache.
	 */
	ExecutorService bgPrepPool = new ForkedExecutorService(2, null);

	public ArtworkDrawerPhotobook(final IGraphics graphics, final CWResources resources, final BookEditor bookEditor, final float displayDensity) {
		super(graphics, resources, displayDensity);
		mBookEditor = bookEditor;

		// mRectSpine starts empty so the first drawBackground loads it. initBitmaps must run
		// before setGroupId, which reads the page-fold bitmap widths.
		mRectSpine = new RectF();
		mGraphics = graphics;
		initBitmaps(resources, displayDensity);
		setGroupId(bookEditor.getDocument().getEditorSettings().getActiveGroup());
	}

	private void initBitmaps(CWResources resources, final float dpi) {
		RuntimeContext.Screen screen = RuntimeContext.getInstance().getScreens().get(0);


		// Strip width is two dips in screen pixels divided by the density and truncated; e.g. 6 px
		// for two dips at density 1.5 gives 4 px.
		final int pageFoldWidth = (int) (screen.dipToPix(2.0f) / dpi);

		{
			IBitmap src = decode("prj_shadow_pagefold_left.png");
			mBmpPageFoldLeft = UtilBitmap.createBitmap(src, pageFoldWidth, screen.dipToPix(200.0f), true);
			// createBitmap may hand back the source itself, so the decoded source is freed only
			// when a new scaled bitmap was made.
			if (mBmpPageFoldLeft != src) {
				src.destroy();
			}
		}
		{
			IBitmap src = decode("prj_shadow_pagefold_right.png");
			mBmpPageFoldRight = UtilBitmap.createBitmap(src, pageFoldWidth, screen.dipToPix(200.0f), true);
			if (mBmpPageFoldRight != src) {
				src.destroy();
			}
		}

		mBmpInnerSpineLeft = decode("photobook_pagefold_left.png");
		mBmpInnerSpineRight = decode("photobook_pagefold_right.png");
	}

	/**
	 * Cover spine cut inset; an empty rect (left not less than right) means it has not been read
	 * yet.
	 */
	private RectF mRectSpine;

	@Override
	public void drawBackground(ICanvas canvas, RectF pageRect, RectF clipRect, float scale, float dpi, float dpiFullWidth, float dpiFullHeight) {
		// Only an empty rect triggers a reload, so later spine changes need an explicit
		// updateSpineRect call.
		if (mRectSpine.left >= mRectSpine.right) {
			updateSpineRect();
		}

		super.drawBackground(canvas, pageRect, clipRect, scale, dpi, dpiFullWidth, dpiFullHeight);
	}

	public void updateSpineRect() {
		de.brilaro.cewe.wdyppm.v1.Rect rectSpine = mBookEditor.getDocument().getPlane(GroupId.Cover, PlaneType.CoverSpineCut).getInset();
		mRectSpine.set(rectSpine.getLeft(), rectSpine.getTop(),
				rectSpine.getRight(), rectSpine.getBottom());
	}

	@Override
	public void drawForeground(ICanvas canvas, RectF pageRect, RectF groupRect, float scale, float dpi, float dpiFullWidth, float dpiFullHeight) {
		// Border widths are reset here and then set from what is actually drawn, replacing the
		// estimates from setGroupId; on the cover both stay zero.
		drawClipping(canvas, groupRect, scale, dpi, dpiFullWidth, dpiFullHeight);
		mWidthBorderLeft = 0;
		mWidthBorderRight = 0;
		if (mIsOnCover) {
			int left = (int) mRectSpine.left;
			int top = 0;
			int right = (int) mRectSpine.right;
			int bottom = (int) (groupRect.bottom);
			// Cover shadows hug the outside of the spine cut: one bitmap-width strip ends at the
			// spine's left edge and another starts at its right edge, both spanning the group
			// height.
			mTileable.stretchHorTileVerExactly(mBmpShadowLeft_Center, canvas, left - mBmpShadowLeft_Center.getWidth(), top, left, bottom, null);
			mTileable.stretchHorTileVerExactly(mBmpShadowRight_Center, canvas, right, top, right + mBmpShadowRight_Center.getWidth(), bottom, null);
		} else {
			// Half the group width is the spine's x position; the left-facing spine bitmap is used
			// while the page is in the first half of the book.
			int spineWidth = (int) groupRect.width() / 2;
			int spineHeight = (int) groupRect.height();
			drawInnerSpine(canvas, spineWidth, 0, spineHeight, mBookPosition < 0.5f);

			// is on first page: no left book border; no right for last page
			if (!mIsOnFirstPage) {
				// Strip counts split five between the sides by position, with at least one on each
				// side; at position 0.3, round(1.5) gives 2 left strips and round(3.5) gives 4
				// right strips.
				int numTimesLeft = Math.max(Math.round(5 * mBookPosition), 1);
				mWidthBorderLeft = drawOpenBookBorderLeft(canvas, 0, 0, spineHeight, numTimesLeft);
			}
			if (!mIsOnLastPage) {
				int numTimesRight = Math.max(Math.round((1 - mBookPosition) * 5), 1);
				// The right stack starts at the group's right edge and grows outward.
				mWidthBorderRight = drawOpenBookBorderRight(canvas, (int) groupRect.width(), 0, spineHeight, numTimesRight);
			}
		}

		// paint the shadows in all cases
		drawShadows(canvas, mWidthBorderLeft, mWidthBorderRight, (int) groupRect.left, (int) groupRect.top, (int) groupRect.right, (int) groupRect.bottom);
	}

	@Override
	public int getPaddingLeft() {
		// Padding is the strip stack plus the shadow bitmap width, so it follows the last
		// drawForeground or setGroupId call.
		return mWidthBorderLeft + mBmpShadowLeft_Center.getWidth();
	}

	@Override
	public int getPaddingRight() {
		return mWidthBorderRight + mBmpShadowRight_Center.getWidth();
	}

	public int getWidthBorderRight() {
		return mWidthBorderRight;
	}

	public void setGroupId(final GroupId groupId) {
		// First and last page checks compare with the editor's double pages by identity. Position
		// is the logical page number divided by the last double page's; e.g. page 6 of 12 gives
		// 0.5.
		mIsOnCover = groupId == GroupId.Cover;
		mIsOnFirstPage = groupId == mBookEditor.getFirstDoublePage();
		mIsOnLastPage = groupId == mBookEditor.getLastDoublePage();
		mBookPosition = ((float) groupId.getLogicalPageNumber()) / mBookEditor.getLastDoublePage().getLogicalPageNumber();

		// on first and last page no borders are shown
		mWidthBorderLeft = 0;
		mWidthBorderRight = 0;
		if (!mIsOnFirstPage) {
			int numTimesLeft = Math.max(Math.round(5 * mBookPosition), 1);

			// Left estimate is strip count times strip width; e.g. position 0.5 gives round(2.5) =
			// 3 strips, which is 9 px at a 3 px strip.
			mWidthBorderLeft = numTimesLeft * mBmpPageFoldLeft.getWidth();
		}
		if (!mIsOnLastPage) {
			int numTimesRight = Math.max(Math.round((1 - mBookPosition) * 5), 1);

			mWidthBorderRight = 1 * mBmpPageFoldRight.getWidth();
		}

		// Stored last; getNeighbourGroup and the cache window read it.
		mCurrentGroup = groupId;
	}

	/**
	 * Null when that side has no background area; otherwise the area's background id, which itself
	 * may be null.
	 */
	protected Id getBackgroundImageId(GroupId groupId, boolean rightSide){
		AreaProductionBackground background = rightSide ? mBookEditor.getRightBackgroundArea(groupId, false) : mBookEditor.getLeftBackgroundArea(groupId, false);
		if(background == null){
			return null;
		}
		return background.getBackground();
	}

	/**
	 * Renders the page side's background into a bitmap sized like pageRectFullRect, stores it in
	 * data and returns data. It returns null when there is no background area or image, when the
	 * entry was released meanwhile, or when a non-interrupt failure was logged. The caller must
	 * already hold the entry in the cache with a live count, or the finished buffer is discarded.
	 */
	protected BackgroundRenderData generateBackgroundRenderData(IGraphics graphics, BackgroundRenderData data, GroupId groupId, boolean rightSide, RectF pageRectFullRect) throws InterruptedException {
		AreaProductionBackground background = rightSide ? mBookEditor.getRightBackgroundArea(groupId, false) : mBookEditor.getLeftBackgroundArea(groupId, false);
		if (background == null) {
			return null;
		}
		try {
			synchronized (data) {
				data.rightSide = rightSide;
				data.backgroundId = background.getBackground(); // set the ID as early as possible
			}

			// The target box spans the full page width and reaches the plane's bottom; it is
			// anchored at the right edge of the right page cut, or at x 0 for the left page.
			float clippedPageWidth = pageRectFullRect.width();
			RectF destBox;
			if (rightSide) {
				RectF plane = mBookEditor.getDocument().getPlaneBounds(groupId, PlaneType.RightPageCut);
				destBox = new RectF(plane.right - clippedPageWidth, 0, plane.right, plane.bottom);
			} else {
				RectF plane = mBookEditor.getDocument().getPlaneBounds(groupId, PlaneType.LeftPageCut);
				destBox = new RectF(0, 0, clippedPageWidth, plane.bottom);
			}
			Interrupt.check();
			IMatrix imgLocalMatrix = graphics.createMatrix();
			imgLocalMatrix.setTranslate(background.getArea().getLeft(), background.getArea().getTop());

			float[] floats = background.getAlignment().getInnerMatrix(mBookEditor.getDSPool(), background);
			IMatrix matrix = graphics.createMatrix();
			matrix.setValues(floats);

			// mat maps image space to page space: the area offset first, then the alignment's
			// inner matrix.
			IMatrix mat = graphics.createMatrix();
			mat.preConcat(imgLocalMatrix);
			mat.preConcat(matrix);
			// map the destination box into image space to find the source part of the bitmap
			IMatrix inv = graphics.createMatrix();
			mat.invert(inv);
			RectF destInImgSpace = new RectF(destBox);
			inv.mapRect(destInImgSpace);
			// The source rect is the box in image coordinates widened to whole pixels: left and
			// top truncated, right and bottom rounded up.
			Rect imageCompareRect = new Rect((int) destInImgSpace.left, (int) destInImgSpace.top,
					(int) Math.ceil(destInImgSpace.right), (int) Math.ceil(destInImgSpace.bottom));

			Interrupt.check();

			Id bgImgId = background.getBackground();

			if(bgImgId != null) {
				IBitmap bmp = UtilBitmap.decodeBitmap(graphics, mBookEditor.getDSPool(),
						bgImgId, Scale.none()).get();

				IBitmap bitmapBuffer = null;
				try {
					Interrupt.check();
					// draw bitmap

					IPaint paint = graphics.createPaint();
					paint.setFilterBitmap(true);
					bitmapBuffer = graphics.createBitmap((int) pageRectFullRect.width(), (int) pageRectFullRect.height());
					ICanvas virtualCanvas = bitmapBuffer.getGraphics().createCanvas(bitmapBuffer);
					// The translation makes the pageRectFullRect destination land at the buffer's
					// origin, so the buffer holds exactly that page rect.
					virtualCanvas.translate(-pageRectFullRect.left,-pageRectFullRect.top);
					virtualCanvas.drawBitmap(bmp, imageCompareRect, pageRectFullRect, paint);
				} catch (Throwable t) {
					// On failure the buffer is freed before rethrowing; the decoded source is
					// freed in every case.
					if (bitmapBuffer != null) {
						bitmapBuffer.destroy();
					}
					throw t;
				} finally {
					bmp.destroy();
				}

				synchronized (data) {
					// A count of zero means the cache dropped this entry while it was rendering,
					// so the buffer is discarded instead of being stored in a dead entry.
					if (data.refcnt <= 0) {
						bitmapBuffer.destroy();
						return null;
					}

					data.setBitmapBuffer(bitmapBuffer);
					data.setBitmapRect(new Rect(0, 0, bitmapBuffer.getWidth(), bitmapBuffer.getHeight()));
				}
			}else{
				return null;
			}
			return data;
		} catch (Throwable t) {
			// Interrupt.rethrow sees every failure first; anything that returns from it is logged
			// and yields null.
			Interrupt.rethrow(t);
			Log.e(getClass(), t);
			return null;
		}
	}

	protected void addBackgroundCache(BackgroundRenderData data) {
		synchronized (mBackgroundsCache) {
			data.addRef(); // the cache holds its own reference
			mBackgroundsCache.add(data);
		}
	}

	/**
	 * On a hit the entry's count is raised; the caller owns that reference and must release it.
	 */
	protected BackgroundRenderData refBackgroundCache(Id bgImage, boolean rightSide) {
		synchronized (mBackgroundsCache) {
			for (BackgroundRenderData data : mBackgroundsCache) {
				if (data.rightSide == rightSide && Objects.equals(bgImage, data.backgroundId)) {
					data.addRef();
					return data;
				}
			}
		}

		return null;
	}

	/**
	 * Drops the cache's own reference; null is ignored. prepareBackgroundCache calls this while
	 * already holding the list monitor, which Java's reentrant locks allow.
	 */
	protected void removeBackgroundCache(BackgroundRenderData data) {
		if (data != null) {
			synchronized (mBackgroundsCache) {
				mBackgroundsCache.remove(data);
				data.release();
			}
		}
	}

	protected void backgroundPreparationFinished() {

		// Read once into a local so a concurrent change of the field can't null it between the
		// check and the call.
		Runnable onBackgroundPreparationFinished2 = onBackgroundPreparationFinished;
		if (onBackgroundPreparationFinished2 != null) {
			onBackgroundPreparationFinished2.run();
		}

	}

	/**
	 * Non-null switches getBackgroundCache from synchronous rendering to the pool.
	 */
	Runnable onBackgroundPreparationFinished;
	public void setOnBackgroundPreparationFinished(Runnable runnable) {
		onBackgroundPreparationFinished = runnable;
	}

	/**
	 * Returns a ready entry with a reference the caller must release, or null, which
	 * drawOpenPageBackground treats as plain white.
	 */
	protected BackgroundRenderData getBackgroundCache(IGraphics graphics, GroupId groupId, boolean rightSide, RectF pageRectFullRect) {
		AreaProductionBackground background = rightSide ? mBookEditor.getRightBackgroundArea(groupId, false) : mBookEditor.getLeftBackgroundArea(groupId, false);
		if (background == null) {
			return null;
		}

		BackgroundRenderData data = refBackgroundCache(background.getBackground(), rightSide);
		if (data != null) {
			// A hit that is still being prepared is not usable yet, so the fresh reference is
			// given back and the caller draws plain.
			if (data.prepareFuture != null) {
				data.release();
				return null;
			} else {
				return data;
			}
		}

		if (onBackgroundPreparationFinished == null) {
			// syncronous implementation

			data = new BackgroundRenderData();

			// Adding first gives the entry count 1, so the refcnt check in
			// generateBackgroundRenderData keeps the buffer. The addRef below makes it 2, one for
			// the cache and one for the caller, while removal on failure drops it to zero and
			// destroys it.
			addBackgroundCache(data);

			try {
				if (generateBackgroundRenderData(graphics, data, groupId, rightSide, pageRectFullRect) == null) {
					removeBackgroundCache(data);
					return null;
				}

				data.addRef();
				return data;
			} catch (InterruptedException e) {
				removeBackgroundCache(data);
				Thread.currentThread().interrupt();
				return null;
			}
		}

		data = new BackgroundRenderData();

		final BackgroundRenderData data2 = data;
		// The task first waits on the entry's lock, which is held until the entry is in the cache,
		// so rendering never starts at count zero.
		synchronized (data) {
			data.rightSide = rightSide;
			data.backgroundId = getBackgroundImageId(groupId, rightSide);
			data.prepareFuture = bgPrepPool.submit(() -> {
				synchronized (data2) {
					// nothing to do, just waiting for unlocked entry, if it was modified
				}

				try {
					if (generateBackgroundRenderData(graphics, data2, groupId, rightSide, pageRectFullRect) == null) {
						// A null result is treated like an interruption: the entry is removed
						// below and nothing is logged.
						throw new InterruptedException();
					}

					// Clearing the future marks the entry ready for the next getBackgroundCache
					// call; the callback then runs on the pool thread.
					data2.prepareFuture = null;
					backgroundPreparationFinished();
				} catch (Throwable t) {
					// error (maybe interrupted)
					removeBackgroundCache(data2);

					if(Interrupt.traceContainsInterrupt(t)){
						return;
					}

					Log.e(getClass(), t); // cannot help
				}
			});
			addBackgroundCache(data);
		}

		// The asynchronous path always returns null here; the entry becomes usable only after the
		// task finishes.
		return null;
	}

	// create preloading data for a few pages before and after
	protected void prepareBackgroundCache() {
		// Builds lookup keys for offsets -5 to 4 around the current group: previous pages by their
		// left side, the current and following pages by their right side. It then evicts every
		// cached entry whose key is not among them. No rendering happens here; missing entries are
		// rendered on demand by getBackgroundCache.
		int PRELOAD_COUNT = 5;
		List<BackgroundRenderData> bgdata = new ArrayList<>(PRELOAD_COUNT * 2 + 6);
		for (int i = -PRELOAD_COUNT; i < PRELOAD_COUNT; i++) {
			GroupId groupId = getNeighbourGroup(i);
			if (groupId == null) {
				continue;
			}

			boolean rightSide = i >= 0;
			AreaProductionBackground background = rightSide ? mBookEditor.getRightBackgroundArea(groupId, false) : mBookEditor.getLeftBackgroundArea(groupId, false);

			if (background != null) {
				BackgroundRenderData data = new BackgroundRenderData();
				data.rightSide = rightSide;
				data.backgroundId = background.getBackground();

				bgdata.add(data);
			}
		}

		synchronized (mBackgroundsCache) {
			// Walking backwards keeps the indices still to visit valid while entries are removed.
			for (int i = mBackgroundsCache.size() - 1; i >= 0; i--) {
				BackgroundRenderData data = mBackgroundsCache.get(i);
				if (!bgdata.contains(data)) {
					removeBackgroundCache(data);
				}
			}
		}
	}

	protected void drawOpenPageBackground(ICanvas canvas, GroupId groupId, boolean rightSide, RectF destRect) {
		// A null group means the strip lies beyond the book's ends, so it is painted plain white,
		// as are cache misses and entries still being prepared.
		boolean drawPlainBackground = null == groupId;

		if (!drawPlainBackground) {
			BackgroundRenderData data = getBackgroundCache(canvas.getGraphics(), groupId, rightSide, destRect);
			if (data != null) {
				try {
					IPaint paint;
					// Paints are created lazily once and shared, guarded by this drawer's monitor.
					synchronized (ArtworkDrawerPhotobook.this) {
						if (mBackgroundBitmapPaint == null) {
							mBackgroundBitmapPaint = canvas.getGraphics().createPaint();
							mBackgroundBitmapPaint.setFilterBitmap(true);
						}
						paint = mBackgroundBitmapPaint;
					}
					canvas.drawBitmap(data.getBitmapBuffer(), data.getBitmapRect(), destRect, paint);
				} finally {
					// The reference taken by getBackgroundCache is always given back after
					// drawing.
					data.release();
				}
			} else {
				drawPlainBackground = true;
			}
		}

		if (drawPlainBackground) {
			IPaint paint;
			synchronized (ArtworkDrawerPhotobook.this) {
				if (mPageBackgroundPaint == null) {
					mPageBackgroundPaint = canvas.getGraphics().createPaint();
				}
				paint = mPageBackgroundPaint;
			}

			paint.setColor(0xFFFFFFFF);
			paint.setStyle(IPaint.Style.FILL);
			canvas.drawRect(destRect, paint);
		}
	}

	/**
	 * @param offset negative for previous pages, positive values for next, pages
	 */
	GroupId getNeighbourGroup(int offset) {
		// Finds the current group in the editor's list and moves by offset; e.g. current at index
		// 3 with offset -5 gives -2, so null. Also null when the current group is not in the list.
		List<GroupId> list = mBookEditor.getGroupIDs();
		int idx = list.indexOf(mCurrentGroup);

		if (idx < 0) {
			return null;
		}

		idx += offset;

		if (idx < 0 || idx >= list.size()) {
			return null;
		}

		return list.get(idx);
	}

	/**
	 * @param numBorderLines between 1 and {@link #MAX_COUNT_OF_BORDER_LINES}
	 * @return the total width of all drawn border lines
	 */
	public int drawOpenBookBorderLeft(ICanvas canvas, final int left, final int top, final int bottom, int numBorderLines) {
		// Strips grow leftward starting one strip width left of left; with left 0, width 3 and two
		// lines they cover -3..0 and -6..-3. Strip i shows the left background of the page i+1
		// steps back under a tiled fold shadow, and the return value is lines times width.
		int xdraw = left;
		final int width = mBmpPageFoldLeft.getWidth();
		xdraw -= width;
		int combinedWidth = 0;
		for (int i = 0; i < numBorderLines; i++) {
			GroupId groupId = getNeighbourGroup(-i - 1);
			drawOpenPageBackground(canvas, groupId, false, new RectF(xdraw, top, xdraw + width, bottom));
			mTileable.stretchHorTileVerExactly(mBmpPageFoldLeft, canvas, xdraw, top, xdraw + width, bottom, null);
			xdraw -= width;
			combinedWidth += width;
		}

		return combinedWidth;
	}

	/**
	 * @param numBorderLines between 1 and {@link #MAX_COUNT_OF_BORDER_LINES}
	 * @return the total width of all drawn border lines
	 */
	public int drawOpenBookBorderRight(ICanvas canvas, final int right, final int top, final int bottom, int numBorderLines) {
		// Mirror of the left stack: strips start at right and grow rightward, strip i showing the
		// right background of the page i+1 steps ahead.
		int xdraw = right;
		final int width = mBmpPageFoldRight.getWidth();
		int combinedWidth = 0;
		for (int i = 0; i < numBorderLines; i++) {
			GroupId groupId = getNeighbourGroup(i + 1);
			drawOpenPageBackground(canvas, groupId, true, new RectF(xdraw, top, xdraw + width, bottom));
			mTileable.stretchHorTileVerExactly(mBmpPageFoldRight, canvas, xdraw, top, xdraw + width, bottom, null);
			xdraw += width;
			combinedWidth += width;
		}

		return combinedWidth;
	}

	/**
	 * @param innerX x position in pixels where the inner book spine is
	 */
	public void drawInnerSpine(ICanvas canvas, final float innerX, float top, float bottom, final boolean leftPage) {
		// The bitmap is stretched over a box centred on innerX. Its half-width is innerX / 6
		// scaled by the remaining share of the book; e.g. innerX 600 at position 0.25 on a left
		// page gives 75, so x runs from 525 to 675.
		IBitmap bitmap = leftPage ? mBmpInnerSpineLeft : mBmpInnerSpineRight;

		float currentWidth = innerX / 6 * (leftPage ? 1 - mBookPosition : mBookPosition);

		mRsrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		mRFdst.set(innerX - currentWidth, top, innerX + currentWidth, bottom);

		canvas.drawBitmap(bitmap, mRsrc, mRFdst, null);
	}

	@Override
	public void setProjectGroup(final GroupId groupId, final int projectPage) {
		// projectPage is not used. setGroupId must run first because the cache window is computed
		// from the new current group.
		setGroupId(groupId);
		prepareBackgroundCache();
	}
}
