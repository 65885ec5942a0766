/*
 * Keeps a synchronized list of registered areas, each with its always-visible flag, and finds
 * which area's centered tool handle lies under a touch point given in view coordinates. add() and
 * clear() fill and reset the list. getHit() walks the list, converts the touch into each area's
 * object coordinates through the shared PTE_Cewe instance, and asks containsToolAreaInfo() whether
 * the point falls inside the handle square.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.IAreaInfoProvider;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.GroupId;

import java.util.Iterator;
import java.util.LinkedList;

import std.Optional;

/** this helper class is used to manage hit detection on area infos */
class AreaInfosTouch {
	private final PTE_Cewe mPte;
	private final LinkedList<IcoInfo> mInfos = new LinkedList<IcoInfo>();
	/**
	 * Scratch rectangle reused by containsToolAreaInfo so no rectangle is allocated per call.
	 */
	private final RectF mTmpRectF = new RectF();

	public AreaInfosTouch(PTE_Cewe pte) {
		mPte = pte;
	}

	/**
	 * Returns the id of the first always-visible, group-matching area in insertion order whose
	 * handle contains the point, or none.
	 */
	Optional<String> getHit(float xView, float yView, GroupId groupIdFilter) {
		synchronized (mInfos) {

			Iterator<IcoInfo> it = mInfos.iterator();
			while (it.hasNext()) {
				IcoInfo ii = it.next();
				if (!ii.drawAlways) {
					continue; // ignore areas which may be drawn transiently
				}

				// Entries whose area is gone from the data are pruned during the walk, which is
				// why an explicit iterator is used instead of a for-each loop.
				if (!mPte.getData().hasArea(ii.area.getId())) {
					it.remove();
					continue;
				}

				// skip areas with different group id
				if (groupIdFilter != null) {
					if (ii.area.getParentGroup().getId() == groupIdFilter) {
						// allow
					} else {
						continue;
					}
				}

				float[] xyObj = mPte.convertViewToObj(ii.area, xView, yView);
				float dist = containsToolAreaInfo(ii.area, xyObj[0], xyObj[1], Float.MAX_VALUE);
				if (dist < Float.MAX_VALUE) { // no matter which dist
					return std.Optional.some(ii.area.getId());
				}
			}
		}
		return std.Optional.none();
	}

	// dist is in object coordinates
	float containsToolAreaInfo(Area a, float xObj, float yObj, float distanceInObjectCoordinates) {
		// Tool radius and padding are in view pixels and are divided by the view scale to get
		// object units; at scale 2 a radius of 20 becomes 10.
		float sizeObj = mPte.mToolRadius / mPte.getViewScale();
		float paddingObj = mPte.mToolRadiusHitPadding / mPte.getViewScale();
		float wObj = a.getWidth();
		float hObj = a.getHeight();

		// Builds a square of half-side size+padding, then the two offsetTo calls center it on the
		// area's middle; a half-side of 15 on a 100x60 area gives left 35 and top 15.
		mTmpRectF.set(-sizeObj - paddingObj, -sizeObj - paddingObj, sizeObj + paddingObj, sizeObj + paddingObj);
		mTmpRectF.offsetTo(wObj / 2f - mTmpRectF.width() / 2, mTmpRectF.top);
		mTmpRectF.offsetTo(mTmpRectF.left, hObj / 2 - mTmpRectF.height() / 2);

		// If the point is outside, the passed-in distance comes back unchanged, so callers detect
		// a hit by a smaller return value.
		float dist = distanceInObjectCoordinates;
		if (mTmpRectF.contains(xObj, yObj)) {
			dist = Math.min(distanceInObjectCoordinates, mPte.getDistance(mTmpRectF, xObj, yObj));
		}

		return dist;
	}

	void add(Area a, IAreaInfoProvider.IAreaInfo info) {
		synchronized (mInfos) {
			mInfos.add(new IcoInfo(a, info.isAlwaysVisible()));
		}
	}

	void clear() {
		synchronized (mInfos) {
			mInfos.clear();
		}
	}

	private class IcoInfo {
		final Area area;
		final boolean drawAlways;

		IcoInfo(Area area, boolean drawAlways) {
			this.area = area;
			this.drawAlways = drawAlways;
		}
	}

}
