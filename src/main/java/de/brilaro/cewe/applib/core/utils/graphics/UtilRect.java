package de.brilaro.cewe.applib.core.utils.graphics;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.math.UtilMath;

import java.util.ArrayList;
import java.util.List;

import std.Function;

public class UtilRect {

	public static RectF asRectF(com.brilaro.wdg.RectF rect) {
		return new RectF(rect.left, rect.top, rect.right, rect.bottom);
	}

	public static com.brilaro.wdg.RectF asAndroidRectF(RectF rect) {
		return new com.brilaro.wdg.RectF(rect.left, rect.top, rect.right, rect.bottom);
	}

	public static RectF asRectF(Rect rect) {
		return new RectF(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
	}

	/**
	 * Returns quad coordinates (lt, tr, rb, bl), which might be suitable for {@link android.graphics.Path}
	 *
	 * @param rect as rect f
	 * @return a well suitable point representation
	 */
	public static float[] asPointsF(RectF rect) {
		// Corners are returned as interleaved x,y pairs in the order lt, tr, rb, bl. For example
		// (0,0,10,5) gives [0,0, 10,0, 10,5, 0,5].
		return new float[]{rect.left, rect.top,
				rect.right, rect.top,
				rect.right, rect.bottom,
				rect.left, rect.bottom};
	}

	/**
	 * Returns the bounding box of the given points as it makes sense for GL (x,y xy,...)
	 *
	 * @param points interleaved x and y coordinates
	 */
	public static RectF boundingBoxOf(float[] points) {
		// Starts from an inverted extreme rect so the first point always replaces every edge. An
		// empty array returns this inverted rect, where left > right.
		RectF out = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		// Even indices are x values and odd indices are y values, so the two passes fill disjoint
		// edges.
		for (int i = 0; i < points.length; i += 2) {
			if (points[i] < out.left) {
				out.left = points[i];
			}
			if (points[i] > out.right) {
				out.right = points[i];
			}
		}

		for (int i = 1; i < points.length; i += 2) {
			if (points[i] < out.top) {
				out.top = points[i];
			}
			if (points[i] > out.bottom) {
				out.bottom = points[i];
			}
		}
		return out;
	}

	/**
	 * Grows the rectangle but instead of the builtin expand operation, the value is given, which
	 * gets added to this rectangle. Use negative values for shrinking. The ordering for crop values
	 * is like the names: left, top, right, bottom
	 */
	public static void addPadding(RectF rect, float left, float top, float right, float bottom) {
		// Positive values always grow the rect, because left and top are subtracted while right
		// and bottom are added. For example (0,0,10,10) padded by 2 gives (-2,-2,12,12).
		rect.left -= left;
		rect.top -= top;
		rect.right += right;
		rect.bottom += bottom;

	}

	/**
	 * Adds the given value to each component value. See also {@link #addPadding(RectF, float, float,
	 * float, float)}
	 */
	public static void addPadding(RectF rect, float all) {
		addPadding(rect, all, all, all, all);
	}

	/**
	 * Adjusts the rect with regard to the aspect ratio {@link UtilMath#fitInside(float, float,
	 * float, float)}.
	 */
	public static void fitInsideCenterInParent(RectF toFit, RectF dstRect) {
		// toFit keeps its aspect ratio and is scaled by the factor from UtilMath.fitInside. The
		// scaled rect is then centred on dstRect.
		float factor = UtilMath
				.fitInside(toFit.width(), toFit.height(), dstRect.width(), dstRect.height());
		float cx = dstRect.centerX();
		float cy = dstRect.centerY();
		float rw2 = toFit.width() * factor / 2;
		float rh2 = toFit.height() * factor / 2;
		toFit.set(cx - rw2, cy - rh2, cx + rw2, cy + rh2);
	}

	public static void centerInParent(RectF toCenter, RectF dstRect) {
		float cx = dstRect.centerX();
		float cy = dstRect.centerY();
		float w2 = toCenter.width() / 2;
		float h2 = toCenter.height() / 2;
		// offsetTo moves the rect without changing its size.
		toCenter.offsetTo(cx - w2, cy - h2);
	}

	/**
	 * The polygon difference of a rectangle and an overlapping clipOut rectangle naturally looks
	 * like this:
	 * <p>
	 * <pre>
	 *  |--------|
	 *  | xxxxxx |
	 *  | xxxxxx |
	 *  |--------|
	 * </pre>
	 * <p>
	 * This method transforms this difference into axis parallel rectangles like:
	 * <p>
	 * <pre>
	 * |  1 |  2  |  3 |
	 * |    |     |    |
	 * |    |     |    |
	 * |    |     |    |
	 * |----|-----|----|
	 * | 4  |     |    |
	 * |    |     |    |
	 * |----|-----|----|
	 * | 6  | 5   |    |
	 * |    |     |    |
	 * |    |     |    |
	 * |    |     |    |
	 * |----|-----|----|
	 * </pre>
	 * <p>
	 * In this example, the following axis parallel rectangles build up the difference:
	 * <p>
	 * <pre>
	 *     |----|-----|
	 *     | 4  |     |
	 * -> 1+---------+3
	 *     | 6  | 5   |
	 *     |----|-----|
	 *         2
	 * </pre>
	 * <p>
	 * Note that this operation only makes sense, if clipout is within full
	 */
	public static List<RectF> getOuterRectsOfPolygonDifference(RectF full, RectF clipOut) {
		// Always returns eight rects: the four horizontal slices first, then the four vertical
		// ones. getBestFitRect pairs two such lists by index, so this order must stay fixed.
		List<RectF> rects = new ArrayList<>();
		rects.addAll(getDiffSliceRectsHorizontal(full, clipOut));
		rects.addAll(getDiffSliceRectsVertical(full, clipOut));
		return rects;
	}

	/**
	 * Example: full (0,0,10,10) and clipOut (2,2,8,8) give top (0,0,10,2), left (0,2,2,8), right
	 * (8,2,10,8) and bottom (0,8,10,10).
	 */
	public static List<RectF> getDiffSliceRectsHorizontal(RectF full, RectF clipOut) {
		List<RectF> rects = new ArrayList<>();
		// 1st slice is top
		rects.add(new RectF(full.left, full.top, full.right, clipOut.top));

		// 2nd slice is left middle
		rects.add(new RectF(full.left, clipOut.top, clipOut.left, clipOut.bottom));

		// 3rd slice is right middle
		rects.add(new RectF(clipOut.right, clipOut.top, full.right, clipOut.bottom));

		// 4th slice is bottom
		rects.add(new RectF(full.left, clipOut.bottom, full.right, full.bottom));
		return rects;
	}

	/**
	 * The left and right slices take the full height, and the middle slices lie only above and
	 * below clipOut. Together they tile the same difference as the horizontal split.
	 */
	public static List<RectF> getDiffSliceRectsVertical(RectF full, RectF clipOut) {
		List<RectF> rects = new ArrayList<>();
		// 1st slice is left
		rects.add(new RectF(full.left, full.top, clipOut.left, full.bottom));

		// 2nd slice is top middle
		rects.add(new RectF(clipOut.left, full.top, clipOut.right, clipOut.top));

		// 3rd slice is bottom middle
		rects.add(new RectF(clipOut.left, clipOut.bottom, clipOut.right, full.bottom));

		// 4th slice is right
		rects.add(new RectF(clipOut.right, full.top, full.right, full.bottom));
		return rects;
	}

	/**
	 * Searches the rectangle with the highest value according to the given determinator
	 */
	public static RectF getMaxRect(List<RectF> rectangles, Function<Float, RectF> determinator) {
		// The first rect is always taken whatever its score, so negative scores still yield a
		// result. Ties keep the earlier rect, and an empty list returns null.
		float max = 0;
		RectF maxRect = null;
		for (RectF rect : rectangles) {
			float cmp = determinator.apply(rect);
			if (null == maxRect || cmp > max) {
				maxRect = rect;
				max = cmp;
			}
		}
		return maxRect;
	}

	/**
	 * Checks whether this rectangle contains the given width and height at least (A rectangle is
	 * not an image, see use case!)
	 */
	public static boolean containsDim(RectF rect, float width, float height) {
		// The comparison is inclusive. An inverted rect has a negative width or height, so it
		// fails for any non-negative size.
		return width <= rect.width() && height <= rect.height();
	}

	/**
	 * Please be aware, that this operation is heuristic only, because it assumes that the resulting
	 * free space after removing the inner rect is ALMOST homogeneous. This is only true, if both
	 * rectangles share at least one edge and the same contact edges have the same length!
	 */
	public static void growInParent(RectF inner, RectF parent, float minWidth, float minHeight) {
		// TODO test this operation!!!
		if (inner.width() < minWidth) {
			// Each side grows in proportion to its free space toward the parent. Example: parent
			// 0..10 and inner 2..6 with minWidth 6 give a factor of 2/6, so left moves by 2*(2/6)
			// and right by 4*(2/6), making the new width 6.
			float leftDiff = inner.left - parent.left;
			float rightDiff = parent.right - inner.right;
			// The delta in width that must be spent to match the requested dimensions
			float widthDiffDelta = minWidth - inner.width();
			// How many area can be distributed
			float totalAvailableDelta = parent.width() - inner.width();
			float rescaleFactor = widthDiffDelta / totalAvailableDelta;
			inner.left -= leftDiff * rescaleFactor;
			inner.right += rightDiff * rescaleFactor;
		}

		if (inner.height() < minHeight) {
			float topDiff = inner.top - parent.top;
			float bottomDiff = parent.bottom - inner.bottom;
			// The delta in height that must be spent to match the requested dimensions
			float heightDiffDelta = minHeight - inner.height();
			// How many area can be distributed
			float totalAvailableDelta = parent.height() - inner.height();
			float rescaleFactor = heightDiffDelta / totalAvailableDelta;
			inner.top -= topDiff * rescaleFactor;
			inner.bottom += bottomDiff * rescaleFactor;
		}
	}

	/**
	 * Search the rect, which contains the given needed area but maximizes the containing polygon
	 * region
	 */
	public static RectF getBestFitRect(float needWidth, float needHeight, RectF area, RectF parent,
			RectF avoid) {
		// get the possible rectangles, which were formed after removing avoid rect from area
		List<RectF> fullRects = getOuterRectsOfPolygonDifference(area, avoid);
		// filter out those placements which do not satisfy our area needs
		List<RectF> matchingRects =
				Collections.filter(fullRects, rect -> containsDim(rect, needWidth, needHeight));
		// if no free rect has been found within our area, search for those in the parent
		if (matchingRects.isEmpty()) {
			// Both lists come from getOuterRectsOfPolygonDifference with the same avoid rect, so
			// slot i holds the same kind of slice in each.
			List<RectF> fullParentRects = getOuterRectsOfPolygonDifference(parent, avoid);
			for (int i = 0; i < fullParentRects.size(); i++) {
				// use the same index, to find the containing potential rectangle
				RectF innerParentRect = fullRects.get(i);
				RectF outerParentRect = fullParentRects.get(i);
				if (containsDim(outerParentRect, needWidth, needHeight)) {
					// grow to outer rect
					RectF fittedRect = new RectF(innerParentRect);
					growInParent(fittedRect, outerParentRect, needWidth, needHeight);
					matchingRects.add(fittedRect);
				}
			}
		}

		// determine the free rect with the largest polygon region in our parent query area
		return getMaxRect(matchingRects, arg -> {
			// The score is the overlap with area, so a rect grown into the parent counts only its
			// part inside area. When there is no intersection, setIntersect leaves r at zeros and
			// the score is 0.
			RectF r = new RectF();
			r.setIntersect(arg, area);
			return r.width() * r.height();
		});
	}

	public static Path getTransformedRect(RectF textBounds, Matrix srcToViewport) {
		Path p = new Path();
		// A Path keeps the transformed quad shape under rotation or skew, where a mapped RectF
		// would become a bounding box.
		p.addRect(textBounds, Path.Direction.CW);
		p.transform(srcToViewport);
		return p;
	}
}
