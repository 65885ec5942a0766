package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

import android.view.animation.AnimationUtils;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.lang.RefFloat;
import de.brilaro.core.math.UtilMath;
import de.brilaro.core.math.Vec2f;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapping Controller that handles snapping to lines (that can be moved and scaled). Also adds snaps to bounds and center of the cut-and-full-plane as well as bounds and centers of the areas.
 */
public class SnapController
{

	private static final float SNAPPING_DISTANCE_DIP = 6;

	/**
	 * Tmp
	 */
	private final RectF mTmpRectF = new RectF();

	/**
	 * Project object
	 */
	private ProjectDocument mProject;

	/**
	 * Array with snapping data
	 */
	private List<SnapLineType> mCachedTestingSnaps;

	/**
	 * Active snap visible
	 */
	private ActiveSnap mActiveSnapX;

	/**
	 * Active snap visible
	 */
	private ActiveSnap mActiveSnapY;

	/**
	 * Maximum Distance in px to perform a snap
	 */
	private final int mSnapDistance;

	/**
	 * Tmp1
	 */
	private final IMatrix mTmpMatrix1;

	/**
	 * Should things snap?
	 */
	private boolean mEnabled = true;

	/**
	 * Create new SnapController with a fixed max snapping distance.
	 *
	 * @param prj
	 * @param graphics
	 */
	public SnapController( ProjectDocument prj, IGraphics graphics )
	{
		mProject = prj;
		// 6 dip converted once to device pixels; dipToPix returns an int, so the reach is whole
		// pixels.
		mSnapDistance = UIProperties.dipToPix(SNAPPING_DISTANCE_DIP);
		mTmpMatrix1 = graphics.createMatrix();
	}

	/**
	 * Set project
	 *
	 * @param prj
	 */
	public void setProject( ProjectDocument prj )
	{
		mProject = prj;
	}

	/**
	 * Drops both active snaps and the cached line list; the next snap call rebuilds lines from the
	 * current project.
	 */
	public void clearSnaps()
	{
		mActiveSnapX = null;
		mActiveSnapY = null;
		mCachedTestingSnaps = null;
	}

	/**
	 * While disabled, null is returned but the stored snap is kept, so re-enabling shows it again
	 * until the next update or clearSnaps().
	 */
	public ActiveSnap getActiveSnapX()
	{
		if (mActiveSnapX == null)
		{
			return null;
		}
		if (!mEnabled)
		{
			return null;
		}
		return mActiveSnapX;
	}

	public ActiveSnap getActiveSnapY()
	{
		if (mActiveSnapY == null)
		{
			return null;
		}
		if (!mEnabled)
		{
			return null;
		}
		return mActiveSnapY;
	}

	/**
	 * Scale corner of area to snap.
	 *
	 * @param grpId
	 * @param areaId
	 * @param viewScale
	 * @param cornerFrom
	 * @param cornerTo
	 * @param newPosLeft
	 * @param newPosTop
	 */
	public void scaleCornerToSnap( GroupId grpId, String areaId, float viewScale, Vec2f cornerFrom, Vec2f cornerTo, RefFloat newPosLeft, RefFloat newPosTop )
	{
		if (!mEnabled)
		{
			return;
		}

		// project dragged position onto the line through cornerFrom and cornerTo
		Vec2f projected = UtilMath.closestPointOnLine(new Vec2f(newPosLeft.get(), newPosTop.get()), cornerFrom, cornerTo);

		float projectedPosLeft, projectedPosTop;
		projectedPosLeft = projected.x;
		projectedPosTop = projected.y;

		// snap distance
		float snapDist = mSnapDistance / viewScale;

		RefFloat bestDistX = new RefFloat(snapDist);
		RefFloat bestDistY = new RefFloat(snapDist);
		ActiveSnap nextSnapX = null;
		ActiveSnap nextSnapY = null;

		List<SnapLineType> snaps = mCachedTestingSnaps;
		if (snaps == null)
		{
			snaps = getSnapsScale(grpId, areaId);
			mCachedTestingSnaps = snaps;
		}

		Float offset;
		for (SnapLineType snap : snaps)
		{
			if (snap instanceof SnapLineVer)
			{
				SnapLineVer snapVer = (SnapLineVer) snap;
				offset = checkSnapX(snapVer.posX - projectedPosLeft, bestDistX, projectedPosLeft);
				if (offset != null)
				{
					nextSnapX = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapVer.posX, snapVer.mark, snapVer.type);
				}
			}
			else if (snap instanceof SnapLineHor)
			{
				SnapLineHor snapHor = (SnapLineHor) snap;
				offset = checkSnapY(snapHor.posY - projectedPosTop, bestDistY, projectedPosTop);
				if (offset != null)
				{
					nextSnapY = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapHor.posY, snapHor.mark, snapHor.type);
				}
			}
		}

		// Once snapped, a snap survives until the raw position drifts more than three reach widths
		// from where the snap began. Example: reach 6 gives 18.
		float snapTolerance = 3 * snapDist; // trigger check even if trigger distance exceeds

		if (nextSnapX != null)
		{
			//No snap yet or we have a different snap line -> set new snap
			if (mActiveSnapX == null || !(mActiveSnapX.posArea == nextSnapX.posArea))
			{
				mActiveSnapX = nextSnapX;
			}
		}
		else if (mActiveSnapX != null)
		{
			//If active snap is still active -> remove
			if (mActiveSnapX.isActive()) mActiveSnapX = null;
		}
		//If active snap is out of valid range -> remove
		if (mActiveSnapX != null && (Math.abs(mActiveSnapX.origNewPosX - projectedPosLeft) > snapTolerance
				|| Math.abs(mActiveSnapX.origNewPosY - projectedPosTop) > snapTolerance))
		{
			mActiveSnapX = null;
		}

		// Y
		if (nextSnapY != null)
		{
			// No snap yet or we have a different snap line -> set new snap
			if (mActiveSnapY == null || !(mActiveSnapY.posArea == nextSnapY.posArea))
			{
				mActiveSnapY = nextSnapY;
			}
		}
		else if (mActiveSnapY != null)
		{
			// If active snap is still active -> remove
			if (mActiveSnapY.isActive()) mActiveSnapY = null;
		}
		// If active snap is out of valid range -> remove
		if (mActiveSnapY != null && (Math.abs(mActiveSnapY.origNewPosY - projectedPosTop) > snapTolerance
				|| Math.abs(mActiveSnapY.origNewPosY - projectedPosTop) > snapTolerance))
		{
			mActiveSnapY = null;
		}

		// If both snaps are active, keep only the one closer to cornerTo
		if (mActiveSnapX != null && mActiveSnapX.isActive() && mActiveSnapY != null && mActiveSnapY.isActive())
		{
			float distX = Math.abs(mActiveSnapX.posArea - cornerTo.x);
			float distY = Math.abs(mActiveSnapY.posArea - cornerTo.y);

			if (distX < distY) mActiveSnapY = null;
			else mActiveSnapX = null;
		}

		if (mActiveSnapX != null && mActiveSnapX.isActive())
		{
			float dx = cornerTo.x - cornerFrom.x;
			float dy = cornerTo.y - cornerFrom.y;

			// The corner stays on the line through cornerFrom and cornerTo. Example: from (0,0) to
			// (10,5), slope 0.5; snapping x to 8 gives y 4.
			float m = dy / dx;

			float newX = mActiveSnapX.posArea;
			float newY = m * (newX - cornerTo.x) + cornerTo.y;
			newPosLeft.set(newX);
			newPosTop.set(newY);
		}
		else if (mActiveSnapY != null && mActiveSnapY.isActive())
		{
			float dx = cornerTo.x - cornerFrom.x;
			float dy = cornerTo.y - cornerFrom.y;

			// Inverse slope for the same line solved for x. Example: from (0,0) to (10,5),
			// snapping y to 4 gives x 8.
			float mInverted = dx / dy;

			float newY = mActiveSnapY.posArea;
			float newX = mInverted * (newY - cornerTo.y) + cornerTo.x;
			newPosLeft.set(newX);
			newPosTop.set(newY);
		}
	}

	/**
	 * Scale side to snap
	 *
	 * @param grpId
	 * @param areaId
	 * @param viewScale
	 * @param newPosLeft
	 * @param newPosTop
	 */
	public void scaleSideToSnap( GroupId grpId, String areaId, float viewScale, RefFloat newPosLeft, RefFloat newPosTop )
	{
		if (!mEnabled)
		{
			return;
		}

		// Side scaling uses the dragged point as given, with no projection, so X and Y can snap
		// together.
		float projectedPosLeft = newPosLeft.get();
		float projectedPosTop = newPosTop.get();

		// snap distance
		float snapDist = mSnapDistance / viewScale;

		RefFloat bestDistX = new RefFloat(snapDist);
		RefFloat bestDistY = new RefFloat(snapDist);
		ActiveSnap nextSnapX = null;
		ActiveSnap nextSnapY = null;

		List<SnapLineType> snaps = mCachedTestingSnaps;
		if (snaps == null)
		{
			snaps = getSnapsScale(grpId, areaId);
			mCachedTestingSnaps = snaps;
		}

		Float offset;
		for (SnapLineType snap : snaps)
		{
			if (snap instanceof SnapLineVer)
			{
				SnapLineVer snapVer = (SnapLineVer) snap;
				offset = checkSnapX(snapVer.posX - projectedPosLeft, bestDistX, projectedPosLeft);
				if (offset != null)
				{
					nextSnapX = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapVer.posX, snapVer.mark, snapVer.type);
				}
			}
			else if (snap instanceof SnapLineHor)
			{
				SnapLineHor snapHor = (SnapLineHor) snap;
				offset = checkSnapY(snapHor.posY - projectedPosTop, bestDistY, projectedPosTop);
				if (offset != null)
				{
					nextSnapY = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapHor.posY, snapHor.mark, snapHor.type);
				}
			}
		}

		float snapTolerance = 3 * snapDist; // trigger check even if trigger distance exceeds

		if (nextSnapX != null)
		{
			//No snap yet or we have a different snap line -> set new snap
			if (mActiveSnapX == null || !(mActiveSnapX.posArea == nextSnapX.posArea))
			{
				mActiveSnapX = nextSnapX;
			}
		}
		else if (mActiveSnapX != null)
		{
			//If active snap is still active -> remove
			if (mActiveSnapX.isActive()) mActiveSnapX = null;
		}
		//If active snap is out of valid range -> remove
		if (mActiveSnapX != null && (Math.abs(mActiveSnapX.origNewPosX - projectedPosLeft) > snapTolerance
				|| Math.abs(mActiveSnapX.origNewPosY - projectedPosTop) > snapTolerance))
		{
			mActiveSnapX = null;
		}

		// Y
		if (nextSnapY != null)
		{
			// No snap yet or we have a different snap line -> set new snap
			if (mActiveSnapY == null || !(mActiveSnapY.posArea == nextSnapY.posArea))
			{
				mActiveSnapY = nextSnapY;
			}
		}
		else if (mActiveSnapY != null)
		{
			// If active snap is still active -> remove
			if (mActiveSnapY.isActive()) mActiveSnapY = null;
		}
		// If active snap is out of valid range -> remove
		if (mActiveSnapY != null && (Math.abs(mActiveSnapY.origNewPosY - projectedPosTop) > snapTolerance
				|| Math.abs(mActiveSnapY.origNewPosY - projectedPosTop) > snapTolerance))
		{
			mActiveSnapY = null;
		}

		// Apply to new computed position
		if (mActiveSnapX != null && (mActiveSnapX.isActive()))
		{
			newPosLeft.set(mActiveSnapX.posArea);
		}
		if (mActiveSnapY != null && (mActiveSnapY.isActive()))
		{
			newPosTop.set(mActiveSnapY.posArea);
		}
	}

	/**
	 * Move area to Snap
	 *
	 * @param grpId
	 * @param viewScale
	 * @param area
	 * @param newPosLeft
	 * @param newPosTop
	 */
	public void moveToSnap( GroupId grpId, float viewScale, Area area, RefFloat newPosLeft, RefFloat newPosTop )
	{
		if (!mEnabled)
		{
			return;
		}

		float projectedPosLeft = newPosLeft.get();
		float projectedPosTop = newPosTop.get();

		// snap distance
		float snapDist = mSnapDistance / viewScale;

		RefFloat bestDistX = new RefFloat(snapDist);
		RefFloat bestDistY = new RefFloat(snapDist);
		ActiveSnap nextSnapX = null;
		ActiveSnap nextSnapY = null;

		// Get snaps
		List<SnapLineType> snaps = mCachedTestingSnaps;
		if (snaps == null)
		{
			// This must run before the bounds below are computed: getSnapsMove also writes
			// mTmpMatrix1 and mTmpRectF, and would overwrite the dragged area's bounds if the
			// order were swapped.
			snaps = getSnapsMove(grpId, area.getId());
			mCachedTestingSnaps = snaps;
		}

		// Create bounds of area
		mTmpMatrix1.setTranslate(projectedPosLeft, projectedPosTop);
		// Bounds of the area at its proposed position, rotated about its own centre; mapRect
		// leaves the axis-aligned box around the rotated shape, so snapping uses that box and not
		// the unrotated edges.
		mTmpMatrix1.postRotate(area.getRotation(), area.getWidth() / 2f + projectedPosLeft, area.getHeight() / 2f + projectedPosTop);
		mTmpRectF.set(0, 0, area.getWidth(), area.getHeight());
		mTmpMatrix1.mapRect(mTmpRectF);

		Float offset;
		for (SnapLineType snap : snaps)
		{
			if (snap instanceof SnapLineVer)
			{
				SnapLineVer snapVer = (SnapLineVer) snap;
				if (snapVer.type == SnapLineType.Type.BOUNDS || snapVer.type == SnapLineType.Type.BOTH)
				{
					// The distance is measured from a rect edge, but the result is added to the
					// top-left position, so the whole area shifts by that distance. Example: right
					// edge 97, line 100, left 40 gives 43.
					offset = checkSnapX(snapVer.posX - mTmpRectF.left, bestDistX, projectedPosLeft);
					if (offset != null)
					{
						nextSnapX = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapVer.posX, snapVer.mark, snapVer.type);
					}
					offset = checkSnapX(snapVer.posX - (mTmpRectF.left + mTmpRectF.width()), bestDistX, projectedPosLeft);
					if (offset != null)
					{
						nextSnapX = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapVer.posX, snapVer.mark, snapVer.type);
					}
				}
				if(snapVer.type == SnapLineType.Type.CENTER || snapVer.type == SnapLineType.Type.BOTH){
					offset = checkSnapX(snapVer.posX - (mTmpRectF.left + mTmpRectF.width() / 2), bestDistX, projectedPosLeft);
					if (offset != null)
					{
						nextSnapX = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapVer.posX, snapVer.mark, snapVer.type);
					}
				}
			}
			else if (snap instanceof SnapLineHor)
			{
				SnapLineHor snapHor = (SnapLineHor) snap;
				if (snapHor.type == SnapLineType.Type.BOUNDS || snapHor.type == SnapLineType.Type.BOTH)
				{
					offset = checkSnapY(snapHor.posY - mTmpRectF.top, bestDistY, projectedPosTop);
					if (offset != null)
					{
						nextSnapY = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapHor.posY, snapHor.mark, snapHor.type);
					}
					offset = checkSnapY(snapHor.posY - (mTmpRectF.top + mTmpRectF.height()), bestDistY, projectedPosTop);
					if (offset != null)
					{
						nextSnapY = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapHor.posY, snapHor.mark, snapHor.type);
					}
				}
				if(snapHor.type == SnapLineType.Type.CENTER || snapHor.type == SnapLineType.Type.BOTH){
					offset = checkSnapY(snapHor.posY - (mTmpRectF.top + mTmpRectF.height() / 2), bestDistY, projectedPosTop);
					if (offset != null)
					{
						nextSnapY = new ActiveSnap(projectedPosLeft, projectedPosTop, offset, snapHor.posY, snapHor.mark, snapHor.type);
					}
				}
			}
		}

		float snapTolerance = 3 * snapDist; // trigger check even if trigger distance exceeds

		if (nextSnapX != null)
		{
			//No snap yet or we have a different snap line -> set new snap
			if (mActiveSnapX == null || !(mActiveSnapX.posArea == nextSnapX.posArea))
			{
				mActiveSnapX = nextSnapX;
			}
		}
		else if (mActiveSnapX != null)
		{
			//If active snap is still active -> remove
			if (mActiveSnapX.isActive()) mActiveSnapX = null;
		}
		//If active snap is out of valid range -> remove
		if (mActiveSnapX != null && (Math.abs(mActiveSnapX.origNewPosX - projectedPosLeft) > snapTolerance
				|| Math.abs(mActiveSnapX.origNewPosY - projectedPosTop) > snapTolerance))
		{
			mActiveSnapX = null;
		}

		// Y
		if (nextSnapY != null)
		{
			// No snap yet or we have a different snap line -> set new snap
			if (mActiveSnapY == null || !(mActiveSnapY.posArea == nextSnapY.posArea))
			{
				mActiveSnapY = nextSnapY;
			}
		}
		else if (mActiveSnapY != null)
		{
			// If active snap is still active -> remove
			if (mActiveSnapY.isActive()) mActiveSnapY = null;
		}
		// If active snap is out of valid range -> remove
		if (mActiveSnapY != null && (Math.abs(mActiveSnapY.origNewPosY - projectedPosTop) > snapTolerance
				|| Math.abs(mActiveSnapY.origNewPosY - projectedPosTop) > snapTolerance))
		{
			mActiveSnapY = null;
		}

		// Apply to new computed position
		if (mActiveSnapX != null && mActiveSnapX.isActive())
		{
			newPosLeft.set(mActiveSnapX.posArea);
		}
		if (mActiveSnapY != null && mActiveSnapY.isActive())
		{
			newPosTop.set(mActiveSnapY.posArea);
		}
	}

	/**
	 * Test for x-Snap
	 *
	 * @param d
	 * @param bestDist
	 * @param origNewPos
	 * @return Offset
	 */
	private Float checkSnapX( float d, RefFloat bestDist, float origNewPos )
	{
		float absDist = Math.abs(d);
		// Strictly less, so a candidate only wins when it is closer than every earlier one; on a
		// tie the earlier line is kept. The start value snapDist caps the reach.
		if (absDist < bestDist.get())
		{
			bestDist.set(absDist);
			float newPosX;
			// Both branches give origNewPos + d. Example: origNewPos 10 and d -2 give 8; d 3 gives
			// 13.
			if (d < 0)
			{
				newPosX = origNewPos - absDist;
			}
			else
			{
				newPosX = origNewPos + absDist;
			}
			return calcSnapOffset(newPosX, mActiveSnapX);
		}
		return null;
	}

	/**
	 * Test for y-Snap
	 *
	 * @param d
	 * @param bestDist
	 * @param origNewPos
	 * @return Offset
	 */
	private Float checkSnapY( float d, RefFloat bestDist, float origNewPos )
	{
		float absDist = Math.abs(d);
		if (absDist < bestDist.get())
		{
			bestDist.set(absDist);
			float newPosY;
			if (d < 0) newPosY = origNewPos - absDist;
			else newPosY = origNewPos + absDist;
			return calcSnapOffset(newPosY, mActiveSnapY);
		}
		return null;
	}

	/**
	 * Returns null only when the active snap sits at exactly newPos and is not active; since
	 * isActive() always returns true, every call reaches a non-null result.
	 */
	private Float calcSnapOffset( float newPos, ActiveSnap activeSnap )
	{
		if (activeSnap != null)
		{
			if (activeSnap.posArea == newPos)
			{
				if (activeSnap.isActive())
				{
					return newPos;
				}
			}
			else
			{
				return newPos;
			}
		}
		else
		{
			return newPos;
		}
		return null;
	}

	/**
	 * Get snaps from Group and area info
	 *
	 * @param grpId
	 * @param exclAreaID
	 * @return Array with snap lines
	 */
	private List<SnapLineType> getSnapsMove( GroupId grpId, String exclAreaID )
	{
		List<SnapLineType> res = new ArrayList<SnapLineType>();

		Group grp = mProject.getGroup(grpId);

		// The first plane matching CUT plus FULL is taken; get(0) throws if the group has none.
		// The same holds for SAFE below.
		RectF cut = grp.filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.CUT, PlaneCategory.FULL)).get(0).getInset().asRectF();
		RectF safe = grp.filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.SAFE, PlaneCategory.FULL)).get(0).getInset().asRectF();

		res.add(new SnapLineVer(getLines(cut), SnapLineType.Type.BOTH, cut.centerX())); // cut center
		RectF cutSpannedRect = new RectF(cut);
		cutSpannedRect.right = cut.centerX();
		res.add(new SnapLineVer(getLines(cutSpannedRect), SnapLineType.Type.CENTER, cutSpannedRect.centerX())); // cut left center
		cutSpannedRect = new RectF(cut);
		cutSpannedRect.left = cut.centerX();
		res.add(new SnapLineVer(getLines(cutSpannedRect), SnapLineType.Type.CENTER, cutSpannedRect.centerX())); // cut right center

		res.add(new SnapLineHor(getLines(cutSpannedRect), SnapLineType.Type.BOTH, cut.centerY())); // cut h center

		for (Area area : grp.getSubGroup(SubGroupId.USER()).getSortedAreas())
		{
			// The area being dragged is skipped so it never snaps to its own edges.
			if (exclAreaID != null && area.getId().equals(exclAreaID))
			{
				// This area should not be touched
			}
			else if (!area.hasAbstraction(AreaImage.class) && !area.hasAbstraction(AreaHtml.class))
			{
				// Only image and html areas provide snaps
			}
			else if (area.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_TOP_LEFT))
			{

			}
			else if (area.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_WIDTH_HEIGHT))
			{

			}
			else
			{
				// Same rotation about the area centre as in moveToSnap, so snap lines match the
				// boxes tested against them.
				mTmpMatrix1.setTranslate(area.getLeft(), area.getTop());
				mTmpMatrix1.postRotate(area.getRotation(), area.getLeft() + area.getWidth() / 2f, area.getTop() + area.getHeight() / 2f);
				mTmpRectF.set(0, 0, area.getWidth(), area.getHeight());
				mTmpMatrix1.mapRect(mTmpRectF);

				List<Vec2f> lines = getLines(mTmpRectF);

				// Lines outside the safe plane are dropped; the bounds test is inclusive, so a
				// line exactly on a safe edge is kept.
				addSnapLineVer(safe, res, lines, SnapLineType.Type.BOUNDS, mTmpRectF.left); // Area left
				addSnapLineVer(safe, res, lines, SnapLineType.Type.CENTER, mTmpRectF.left + mTmpRectF.width() / 2); // Area center
				addSnapLineVer(safe, res, lines, SnapLineType.Type.BOUNDS, mTmpRectF.left + mTmpRectF.width()); // Area right

				addSnapLineHor(safe, res, lines, SnapLineType.Type.BOUNDS, mTmpRectF.top); // Area top
				addSnapLineHor(safe, res, lines, SnapLineType.Type.CENTER, mTmpRectF.top + mTmpRectF.height() / 2); // Area center
				addSnapLineHor(safe, res, lines, SnapLineType.Type.BOUNDS, mTmpRectF.top + mTmpRectF.height()); // Area bottom
			}
		}

		return res;
	}

	private void addSnapLineVer( RectF safe, List<SnapLineType> res, List<Vec2f> lines, SnapLineType.Type type, float left )
	{
		// Inclusive range: a value equal to safe.left or safe.right still becomes a snap line.
		if (left < safe.left || left > safe.right) return;
		res.add(new SnapLineVer(lines, type, left));
	}

	private void addSnapLineHor( RectF safe, List<SnapLineType> res, List<Vec2f> lines, SnapLineType.Type type, float top )
	{
		if (top < safe.top || top > safe.bottom) return;
		res.add(new SnapLineHor(lines, type, top));
	}

	/**
	 * Get snaps from Group and area info
	 *
	 * @param grpId
	 * @param exclAreaID
	 * @return Array with snap lines
	 */
	private List<SnapLineType> getSnapsScale( GroupId grpId, String exclAreaID )
	{
		List<SnapLineType> res = new ArrayList<SnapLineType>();

		Group grp = mProject.getGroup(grpId);

		RectF cut = grp.filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.CUT, PlaneCategory.FULL)).get(0).getInset().asRectF();
		RectF safe = grp.filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.SAFE, PlaneCategory.FULL)).get(0).getInset().asRectF();

		// Scaling tests only edges, so apart from these two cut-centre lines no centre lines are
		// collected.
		res.add(new SnapLineVer(getLines(cut), SnapLineType.Type.BOTH, cut.centerX())); // cut center
		res.add(new SnapLineHor(getLines(cut), SnapLineType.Type.BOTH, cut.centerY())); // cut h center

		for (Area area : grp.getSubGroup(SubGroupId.USER()).getSortedAreas())
		{
			if (exclAreaID != null && area.getId().equals(exclAreaID))
			{
				// This area should not be touched
			}
			else if (!area.hasAbstraction(AreaImage.class) && !area.hasAbstraction(AreaHtml.class))
			{
				// Only image and html areas provide snaps
			}
			else if (area.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_TOP_LEFT))
			{

			}
			else if (area.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_WIDTH_HEIGHT))
			{

			}
			else
			{
				mTmpMatrix1.setTranslate(area.getLeft(), area.getTop());
				mTmpMatrix1.postRotate(area.getRotation(), area.getLeft() + area.getWidth() / 2f, area.getTop() + area.getHeight() / 2f);
				mTmpRectF.set(0, 0, area.getWidth(), area.getHeight());
				mTmpMatrix1.mapRect(mTmpRectF);

				List<Vec2f> lines = getLines(mTmpRectF);

				// Only outer bounds are offered while scaling, since centres move as the size
				// changes.
				addSnapLineVer(safe, res, lines, SnapLineType.Type.BOUNDS, mTmpRectF.left); // Area left
				addSnapLineVer(safe, res, lines, SnapLineType.Type.BOUNDS, mTmpRectF.left + mTmpRectF.width()); // Area right

				addSnapLineHor(safe, res, lines, SnapLineType.Type.BOUNDS, mTmpRectF.top); // Area top
				addSnapLineHor(safe, res, lines, SnapLineType.Type.BOUNDS, mTmpRectF.top + mTmpRectF.height()); // Area bottom
			}
		}
		return res;
	}

	/**
	 * Four segments as consecutive point pairs: top, right, bottom, left, clockwise from top-left.
	 * The result is stored as the mark drawn for a snap.
	 */
	private List<Vec2f> getLines( RectF src )
	{
		List<Vec2f> lines = new ArrayList<Vec2f>();
		lines.add(new Vec2f(src.left, src.top));
		lines.add(new Vec2f(src.left + src.width(), src.top));

		lines.add(new Vec2f(src.left + src.width(), src.top));
		lines.add(new Vec2f(src.left + src.width(), src.top + src.height()));

		lines.add(new Vec2f(src.left + src.width(), src.top + src.height()));
		lines.add(new Vec2f(src.left, src.top + src.height()));

		lines.add(new Vec2f(src.left, src.top + src.height()));
		lines.add(new Vec2f(src.left, src.top));
		return lines;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public void setEnabled( boolean enable )
	{
		mEnabled = enable;
	}

	private abstract class AbsSnap
	{
		final List<Vec2f> mark;

		public AbsSnap( List<Vec2f> mark )
		{
			this.mark = mark;
		}
	}

	public class ActiveSnap
	{
		final float posSnap;
		final float posArea;
		final float origNewPosX;
		final float origNewPosY;
		/**
		 * Animation clock at creation; getProgress() and isActive() do not read it.
		 */
		final long started = AnimationUtils.currentAnimationTimeMillis();
		final List<Vec2f> mark;
		final SnapLineType.Type type;

		ActiveSnap( float origNewPosX, float origNewPosY, float offset, float snap, List<Vec2f> mark, SnapLineType.Type type )
		{
			this.origNewPosX = origNewPosX;
			this.origNewPosY = origNewPosY;
			this.posArea = offset;
			this.posSnap = snap;
			this.mark = mark;
			this.type = type;
		}

		public float getPosSnap()
		{
			return posSnap;
		}

		public List<Vec2f> getMark()
		{
			return mark;
		}

		public SnapLineType.Type getType()
		{
			return type;
		}

		/**
		 * Always 1, so a snap counts as fully shown from the moment it is created.
		 */
		public float getProgress()
		{
			return 1;
		}

		public boolean isActive()
		{
			return true;
		}
	}

	private class SnapLineVer extends AbsSnap implements SnapLineType
	{
		final float posX;
		final Type type;

		public SnapLineVer( List<Vec2f> mark, Type type, float posX )
		{
			super(mark);
			this.type = type;
			this.posX = posX;
		}
	}

	private class SnapLineHor extends AbsSnap implements SnapLineType
	{
		final float posY;
		final Type type;

		public SnapLineHor( List<Vec2f> mark, Type type, float posY )
		{
			super(mark);
			this.type = type;
			this.posY = posY;
		}
	}

	public interface SnapLineType
	{
		public static enum Type
		{
			/**
			 * Move snapping compares BOUNDS lines with the left and right or top and bottom edges,
			 * CENTER lines with the centre, and BOTH with all three.
			 */
			CENTER, BOUNDS, BOTH, UNSPECIFIED
		}
	}
}
