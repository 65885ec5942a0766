/*
 * Records where each area of a group sits relative to the page's safe and bleed planes, then
 * rebuilds the areas' boxes and image matrices from those records after the canvas planes change
 * size. computeAreaPositions captures each area's rotated bounding box as offsets from reference
 * planes and stores them per group, and saveMatrices takes a copy of that list.
 * resizeContentIfNeeded then turns the offsets back into absolute coordinates against the new
 * planes and writes position, size and image matrix back into each area. Drawing areas are
 * stretched over the full bleed rectangle last, and their stored center info is restored and
 * cleared.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit;

import android.graphics.Matrix;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.utils.UtilAreaInnerMatrixKt;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.SubGroup;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.lang.RefInt;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.UtilMath;
import de.brilaro.core.math.Vec2f;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import std.datasource.VFS;

public class PEE_Logic {

    private static PlaneType[] sReferencePlanes = new PlaneType[]{
            PlaneType.LeftPageSafe,
            PlaneType.RightPageSafe,
            PlaneType.LeftPageBleed,
            PlaneType.RightPageBleed,
            PlaneType.SinglePageSafe,
            PlaneType.SinglePageBleed};

    //Zorder
    private AreaType[] mZOrderFilterHtml = new AreaType[]{AreaType.Html, AreaType.Image, AreaType.SVG};
    /**
     * Holds the same three types as the Html filter, so Html, Image and SVG areas are all compared
     * with each other when intersections are searched.
     */
    private AreaType[] mZOrderFilterImage = new AreaType[]{AreaType.Html, AreaType.Image, AreaType.SVG};
    
    /**
     * Scratch matrix shared by every call of getIntersectingAreasSorted and passed to
     * UtilArea.getAreaConverted, so no matrix is allocated per call.
     */
    final IMatrix mTmpMatrix = AndroidGraphics.getInstance().createMatrix();
    
    /**
     * Eight-float scratch buffers: the first keeps the target area's converted values for the
     * whole search, the second is overwritten for each candidate area.
     */
    private final float[] mTmpRectValues1 = new float[8];
    private final float[] mTmpRectValues2 = new float[8];
    
    /**
     * Created without a project; setProject supplies one later.
     */
    public final AreaHelper mAreaHelper = AreaHelper.CreateWithoutProject();

    /**
     * Per group, filled by computeAreaPositions only when no entry is pending, and consumed and
     * reset to null by resizeContentIfNeeded.
     */
    public Map<GroupId, AreaHelper.DrawingAreasCenterInfos> mDrawingAreasCenterInfo = new HashMap<>();
    
    /**
     * Handling adaption of areas when canvas is resized
     */
    private class StaticAreaPos {
        /**
         * Bounding box edges: absolute after computeAreaPositions fills them, offsets from the
         * reference planes once makeStaticsRelative has run, and absolute again after
         * makeStaticsAbsolute.
         */
        float leftStatic, rightStatic, topStatic, bottomStatic;
        PlaneType staticReferenceLeft, staticReferenceRight, staticReferenceTop, staticReferenceBottom;
        /**
         * Set for QR code areas; right and bottom then hold the area's own width and height
         * instead of offsets, so the size survives a resize unscaled.
         */
        boolean preserveOriginalSize = false;
        Area area;

        /**
         * Stays null for non-image or empty image areas, or when loading the size fails;
         * resizeContentIfNeeded skips the image matrix in that case.
         */
        Dimension imgSize;
        float[] innerMatrix = new float[9];
        /**
         * Width and height of the cut plane at capture time; makeStaticsAbsolute divides the new
         * plane size by these to get the scale factors.
         */
        float oldWidthTotal, oldHeightTotal;
        int oldRotation;
        /**
         * Width over height of the rotated bounding box before it was made relative; a zero height
         * gives an infinite or NaN aspect.
         */
        float oldBboxAspect;

        /**
         * Corners of the unrotated area as fractions of the bounding box, each coordinate between
         * 0 and 1, taken from getRotatedBoundaries.
         */
        float upperLeft[];
        float upperRight[];
        float lowerLeft[];

        /**
         * Copies edges, references, area, image size, old totals and rotation, but only the inner
         * matrix gets a new array, so later writes to the source matrix do not reach the copy.
         */
        public void copy(StaticAreaPos pos) {
            leftStatic = pos.leftStatic;
            rightStatic = pos.rightStatic;
            topStatic = pos.topStatic;
            bottomStatic = pos.bottomStatic;
            area = pos.area;
            imgSize = pos.imgSize;
            innerMatrix = new float[9];
            for (int i = 0; i < pos.innerMatrix.length; ++i) {
                innerMatrix[i] = pos.innerMatrix[i];
            }
            oldWidthTotal = pos.oldWidthTotal;
            oldHeightTotal = pos.oldHeightTotal;
            oldRotation = pos.oldRotation;
            staticReferenceLeft = pos.staticReferenceLeft;
            staticReferenceTop = pos.staticReferenceTop;
            staticReferenceRight = pos.staticReferenceRight;
            staticReferenceBottom = pos.staticReferenceBottom;
        }

        boolean staticsAreRelative = false;

        /**
         * find the horizontal reference plane for the given x coordinate
         */
        protected PlaneType findHReference(float left) {
            // A group with a LeftPageCut plane is taken as a double page: the midpoint of the
            // SinglePageCut inset picks the side, and a point outside that side's safe inset falls
            // in bleed. Example: cut left 0 and width 400 give midpoint 200; x = 50 with
            // LeftPageSafe left 10 and width 180 lies inside and yields LeftPageSafe, while x = 5
            // yields LeftPageBleed.
            if (area.getParentGroup().hasPlane(PlaneType.LeftPageCut)) {
                Rect cutPl = area.getParentGroup().getPlane(PlaneType.SinglePageCut).getInset();
                if (left < cutPl.getLeft() + cutPl.getWidth() / 2) {
                    // ref is on the left side
                    Rect pl = area.getParentGroup().getPlane(PlaneType.LeftPageSafe).getInset();
                    if (left < pl.getLeft() || left > pl.getLeft() + pl.getWidth()) {
                        // We are in Bleed area
                        return PlaneType.LeftPageBleed;
                    } else {
                        return PlaneType.LeftPageSafe;
                    }
                } else {
                    // ref is on the right side
                    Rect pl = area.getParentGroup().getPlane(PlaneType.RightPageSafe).getInset();
                    if (left < pl.getLeft() || left > pl.getLeft() + pl.getWidth()) {
                        // We are in Bleed area
                        return PlaneType.RightPageBleed;
                    } else {
                        return PlaneType.RightPageSafe;
                    }
                }
            } else {
                // Canvas is single page
                Rect pl = area.getParentGroup().getPlane(PlaneType.SinglePageSafe).getInset();
                if (left < pl.getLeft() || left > pl.getLeft() + pl.getWidth()) {
                    // We are in Bleed area
                    return PlaneType.SinglePageBleed;
                } else {
                    return PlaneType.SinglePageSafe;
                }
            }
        }

        /**
         * Vertical reference always comes from the SinglePage planes, on double pages too: a y
         * outside the SinglePageSafe inset gives SinglePageBleed, otherwise SinglePageSafe.
         */
        protected PlaneType findVReference(float top) {
            Rect pl = area.getParentGroup().getPlane(PlaneType.SinglePageSafe).getInset();
            if (top < pl.getTop() || top > pl.getTop() + pl.getHeight()) {
                // We are in Bleed area
                return PlaneType.SinglePageBleed;
            }
            return PlaneType.SinglePageSafe;
        }

        /**
         * Must run while the edges are still absolute, because both finders compare against
         * absolute plane coordinates.
         */
        void setReferences() {
            staticReferenceLeft = findHReference(leftStatic);
            staticReferenceRight = findHReference(rightStatic);

            staticReferenceTop = findVReference(topStatic);
            staticReferenceBottom = findVReference(bottomStatic);
        }

        void makeStaticsRelative() {
            // Computed first, since after this method the edges are offsets and no longer describe
            // the box.
            oldBboxAspect = (rightStatic - leftStatic) / (bottomStatic - topStatic);

            // get reference planes for absolute coords
            Rect totalPl;
            // The total size comes from LeftPageCut on double pages, otherwise from SinglePageCut.
            if (area.getParentGroup().hasPlane(PlaneType.LeftPageCut))
                totalPl = area.getParentGroup().getPlane(PlaneType.LeftPageCut).getInset();
            else
                totalPl = area.getParentGroup().getPlane(PlaneType.SinglePageCut).getInset();
            oldWidthTotal = totalPl.getWidth();
            oldHeightTotal = totalPl.getHeight();

            // Keep rotation-adapted size for qr codes
            if (AreaHelper.getVideoPropertiesForQRCode(area) != null) {
                preserveOriginalSize = true;
            }

            staticsAreRelative = true;

            setReferences();

            // convert to relative coords
            Rect plane = area.getParentGroup().getPlane(staticReferenceLeft).getInset();
            // Left and top become distances from the reference plane's left and top edge. Example:
            // box left 120 against a plane left of 20 stores 100.
            leftStatic = leftStatic - plane.getLeft();
            plane = area.getParentGroup().getPlane(staticReferenceTop).getInset();
            topStatic = topStatic - plane.getTop();
            // Right and bottom are kept as the area's unrotated width and height and tied to the
            // left and top references.
            if (preserveOriginalSize) {
                rightStatic = area.getWidth();
                bottomStatic = area.getHeight();
                staticReferenceRight = staticReferenceLeft;
                staticReferenceBottom = staticReferenceTop;
            } else {
                // Right and bottom become distances from the reference plane's right and bottom
                // edge, usually negative for a box inside the plane. Example: box right 300
                // against a plane right of 380 stores -80.
                Rect refplane = area.getParentGroup().getPlane(staticReferenceBottom).getInset();
                bottomStatic = bottomStatic - refplane.getBottom();
                refplane = area.getParentGroup().getPlane(staticReferenceRight).getInset();
                rightStatic = rightStatic - refplane.getRight();
            }

        }

        /**
         * Expects the edges to hold relative offsets and overwrites them with absolute values, so
         * positions must be recomputed by computeAreaPositions before another resize.
         */
        void makeStaticsAbsolute() {
            staticsAreRelative = false;
            // get reference planes for new sizes
            Rect newTotalPl;
            if (area.getParentGroup().hasPlane(PlaneType.LeftPageCut))
                newTotalPl = area.getParentGroup().getPlane(PlaneType.LeftPageCut).getInset();
            else
                newTotalPl = area.getParentGroup().getPlane(PlaneType.SinglePageCut).getInset();
            // Offsets scale with the ratio of new to old cut plane size and are then added to the
            // new plane's edges. Example: width 400 growing to 600 gives xScale 1.5, so a left
            // offset of 100 becomes 150 plus a new plane left of 30, giving 180, and a right
            // offset of -80 becomes -120 plus a new plane right of 570, giving 450.
            float xScale = newTotalPl.getWidth() / oldWidthTotal;
            float sHeight = newTotalPl.getHeight() / oldHeightTotal;

            // make absolute
            Rect plane = area.getParentGroup().getPlane(staticReferenceLeft).getInset();
            leftStatic = leftStatic * xScale;
            leftStatic = leftStatic + plane.getLeft();
            plane = area.getParentGroup().getPlane(staticReferenceTop).getInset();
            topStatic = topStatic * sHeight;
            topStatic = topStatic + plane.getTop();
            // The stored size is added back unscaled, so QR codes keep their size and only their
            // anchor moves.
            if (preserveOriginalSize) {
                rightStatic = rightStatic + leftStatic;
                bottomStatic = bottomStatic + topStatic;
            } else {
                Rect refplane = area.getParentGroup().getPlane(staticReferenceRight).getInset();
                rightStatic = rightStatic * xScale;
                rightStatic = rightStatic + refplane.getRight();
                refplane = area.getParentGroup().getPlane(staticReferenceBottom).getInset();
                bottomStatic = bottomStatic * sHeight;
                bottomStatic = bottomStatic + refplane.getBottom();
            }
        }
    }

    /**
     * Live positions per group, built by computeAreaPositions and set to null by
     * nullifyAreaPositions.
     */
    public Map<GroupId, List<StaticAreaPos>> mAreaPositions = new HashMap<>();
    /**
     * Copies made by saveMatrices, matched by list index to mAreaPositions during a resize.
     */
    public Map<GroupId, List<StaticAreaPos>> mSavedAreaPositions = new HashMap<>();

    public PEE_Logic() {
    }

    /**
     * Takes the inset of the first plane matched by a CategoryAndCond built from BLEED and FULL;
     * an empty match throws IndexOutOfBoundsException.
     */
    public final RectF getFullRectBleed(ProjectDocument doc, GroupId id){
        RectF rect;
        List<Plane> planes = null;
        final AbsBarController.CategoryAndCond cond = new AbsBarController.CategoryAndCond(PlaneCategory.BLEED, PlaneCategory.FULL);
        planes = doc.getGroup(id).filterPlanes(cond);
        rect = planes.get(0).getInset().asRectF();

        return rect;
    }
    
    /**
     * Stretches every drawing area over the full bleed rectangle and refreshes the matrices of its
     * entangled areas.
     */
    public void updateDrawingAreas(Group group) {
        List<Area> areas = group.getSortedAreas();
        for (Area area : areas) {
            if (!area.hasAbstraction(AreaDrawing.class))
                continue;
            RectF rectF = getFullRectBleed(group.getParentDocument(), group.getId());
            area.setLeft(rectF.left);
            area.setTop(rectF.top);
            area.setWidth(rectF.width());
            area.setHeight(rectF.height());
            // The z-order restore runs once per entangled area, so a drawing area with no
            // entangled areas is not reordered here.
            List<Area> entangledAreas = UtilArea.getAllEntangledAreas(area);
            for (Area eArea : entangledAreas) {
                // Only non-empty image areas get their drawing matrices updated.
                if (eArea.hasAbstraction(AreaImage.class) && !eArea.getAbstraction(AreaImage.class).isEmpty()) {
                    AreaHelper.updateEntangledDrawingMatrices(eArea);
                }
                restoreZOrderForEntangledAreas(area);
            }
        }
    }

    /**
     * Returns depth-sorted list of all areas in the same sub group that
     * intersect the given area, restricted to the given types
     *
     * @param area
     * @param indexOccurringArea
     * @param types
     * @return
     */
    public List<Area> getIntersectingAreasSorted(final Area area, RefInt indexOccurringArea, AreaType... types) {
        // Candidates come from the target's own sub group in the order getSortedAreas returns
        // them, and that order is kept in the result.
        final List<Area> sortedAreas = area.getParentDocument().getSubGroupOfArea(area.getId()).getSortedAreas();
        final List<Area> intersectingAreas = new ArrayList<>();
        float[] areaRectFrom = mTmpRectValues1;
        UtilArea.getAreaConverted(area, areaRectFrom, mTmpMatrix); //@UnitSwitch
        for (final Area checkFromArea : sortedAreas) {
            // no areas of restricted types
            if (types != null) {
                // A non-null filter drops every area whose type is not listed, the target
                // included; an empty varargs array therefore yields an empty list and leaves
                // indexOccurringArea untouched.
                boolean found = false;
                for (AreaType type : types) {
                    if (type == checkFromArea.getType()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    continue;
                }
            }

            // The target itself is always added, without a collision test, and its index in the
            // result is reported. Example: sorted A, B, C with target B, where A collides and C
            // does not, gives A, B and index 1.
            if(checkFromArea.getId().equals(area.getId())){
                indexOccurringArea.set(intersectingAreas.size());
                intersectingAreas.add(checkFromArea);
                continue;
            }

            float[] checkFromAreaRect;
            checkFromAreaRect = UtilArea.getAreaConverted(checkFromArea, mTmpRectValues2, mTmpMatrix); //@UnitSwitch
            boolean collision = UtilMath.areRectsColliding(areaRectFrom, checkFromAreaRect);
            if (collision) {
                intersectingAreas.add(checkFromArea);
            }
        }
        return intersectingAreas;
    }

    /**
     * Only Html, Image and SVG areas are accepted; any other type throws IllegalStateException.
     */
    public List<Area> getIntersectingAreasSortedFiltered(final Area area, RefInt indexOccurringArea){
        AreaType[] zOrderFilter;
        switch (area.getType()) {
            case Html:
                zOrderFilter = mZOrderFilterHtml;
                break;
            case Image:
            case SVG:
                zOrderFilter = mZOrderFilterImage;
                break;
            default:
                throw new IllegalStateException("You can't do that");
        }
        return getIntersectingAreasSorted(area, indexOccurringArea, zOrderFilter);
    }

    /**
     * Does nothing when no positions were computed for the group; otherwise replaces the saved
     * list with copies in the same order.
     */
    public void saveMatrices(Group group) {
        if(mAreaPositions.get(group.getId()) == null){
            return;
        }
        mSavedAreaPositions.put(group.getId(),new ArrayList<StaticAreaPos>());
        for (StaticAreaPos oldPos : mAreaPositions.get(group.getId())) {
            StaticAreaPos pos = new StaticAreaPos();
            pos.copy(oldPos);
            mSavedAreaPositions.get(group.getId()).add(pos);
        }
    }

    /**
     * The caller must run computeAreaPositions and saveMatrices before the planes change, then
     * call this once after they change.
     */
    public void resizeContentIfNeeded(float newWidthTotal, float newHeightTotal, boolean scaleContentIfAspectChanges, Group group) {
        // Without both lists only drawing areas are refitted and pending center info is restored
        // and cleared.
        if (mAreaPositions.get(group.getId()) == null || mSavedAreaPositions.get(group.getId()) == null) {
            updateDrawingAreas(group);
            if(mDrawingAreasCenterInfo.get(group.getId()) != null) {
                try {
                    mAreaHelper.restoreDrawingAreaCenters(mDrawingAreasCenterInfo.get(group.getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mDrawingAreasCenterInfo.put(group.getId(), null);
            }
            return;
        }

        // Live and saved lists are paired by index, so the saved list must be at least as long;
        // otherwise get(j) throws.
        for (int j = 0; j<mAreaPositions.get(group.getId()).size();j++) {
            StaticAreaPos pos = mAreaPositions.get(group.getId()).get(j);
            StaticAreaPos oldPos = mSavedAreaPositions.get(group.getId()).get(j);
            if (pos.area.hasAbstraction(AreaProductionBackground.class)) {
                continue;
            }
            // Converts this record's offsets back to absolute coordinates against the resized
            // planes.
            pos.makeStaticsAbsolute();

            float areaLeft = pos.leftStatic;
            float areaTop = pos.topStatic;
            float areaWidth = pos.rightStatic - areaLeft;
            float areaHeight = pos.bottomStatic - areaTop;
            // Read before setWidth and setHeight below, since the size deltas and old sizes passed
            // to scaleMatrix_cropMove need the pre-resize values.
            float oldWidth = pos.area.getWidth();
            float oldHeight = pos.area.getHeight();

            // apply rotation
            if (pos.oldRotation % 90 != 0) { // is not a right angle
                // For angles that are not right angles the new box is narrowed to the old box
                // aspect and centered. Example: old aspect 2 and a new 300 by 100 box give width
                // 200 with left moved by 50; a new 100 by 100 box gives height 50 with top moved
                // by 25.
                if(pos.oldBboxAspect > areaWidth / areaHeight){
                    float adjHeight = areaWidth / pos.oldBboxAspect;
                    areaTop += (areaHeight - adjHeight) / 2;
                    areaHeight = adjHeight;
                } else {
                    float adjWidth = pos.oldBboxAspect * areaHeight;
                    areaLeft += (areaWidth - adjWidth) / 2;
                    areaWidth = adjWidth;
                }
            }

            // calculate new area coords from corners and rotation
            Vec2f nuUL = new Vec2f(pos.upperLeft[0] * areaWidth + areaLeft, pos.upperLeft[1] * areaHeight + areaTop);
            // Corner fractions placed into the new box give the rotated corners; the distances
            // from the upper left corner to the upper right and lower left corners give the new
            // unrotated width and height.
            Vec2f nuUR = new Vec2f(pos.upperRight[0] * areaWidth + areaLeft, pos.upperRight[1] * areaHeight + areaTop);
            Vec2f nuBL = new Vec2f(pos.lowerLeft[0] * areaWidth + areaLeft, pos.lowerLeft[1] * areaHeight + areaTop);
            Matrix rotMat = new Matrix();
            float[] newLeftTop = new float[]{nuUL.x, nuUL.y};
            // Rotating the upper left corner back around the box center yields the unrotated top
            // left. Example: a 100 by 50 area at 0,0 rotated 90 degrees has box 25, -25, 50 by
            // 100; its corner at 75, -25 maps back to 0, 0 with width 100 and height 50.
            rotMat.setRotate(-pos.oldRotation, areaLeft + areaWidth / 2, areaTop + areaHeight / 2);
            rotMat.mapPoints(newLeftTop);
            float nuWidth = nuUR.sub(nuUL).length();
            float nuHeight = nuBL.sub(nuUL).length();

            // adapt area
            pos.area.setLeft(newLeftTop[0]);
            pos.area.setTop(newLeftTop[1]);
            pos.area.setWidth(nuWidth);
            pos.area.setHeight(nuHeight);

            // adapt image size
            if (pos.imgSize != null) {
                // Both branches call the same two functions; they differ only in the inner matrix
                // source: the saved copy here, or the live record's matrix when content scales
                // with aspect changes.
                if(!scaleContentIfAspectChanges) {
                    pos.area.getAbstraction(AreaImage.class).setImageMatrix(
                            PEE_Cewe.scaleMatrix_cropMove(
                                    pos.imgSize.getWidth(),
                                    pos.imgSize.getHeight(),
                                    nuWidth,
                                    nuHeight,
                                    oldPos.innerMatrix,
                                    nuWidth - oldWidth,
                                    nuHeight - oldHeight,
                                    scaleContentIfAspectChanges,
                                    oldHeight,
                                    oldWidth));
                    UtilAreaInnerMatrixKt.fitMatrix(
                            pos.area.getAbstraction(AreaImage.class),
                            oldPos.innerMatrix,
                            pos.imgSize);
                } else {
                    pos.area.getAbstraction(AreaImage.class).setImageMatrix(
                            PEE_Cewe.scaleMatrix_cropMove(
                                    pos.imgSize.getWidth(),
                                    pos.imgSize.getHeight(),
                                    nuWidth,
                                    nuHeight,
                                    pos.innerMatrix,
                                    nuWidth - oldWidth,
                                    nuHeight - oldHeight,
                                    scaleContentIfAspectChanges,
                                    oldHeight,
                                    oldWidth));
                    UtilAreaInnerMatrixKt.fitMatrix(
                            pos.area.getAbstraction(AreaImage.class),
                            pos.innerMatrix,
                            pos.imgSize);
                }
            }
        }

        // adapt drawing area offset
        updateDrawingAreas(group);
        // Center restore failures are printed and swallowed, and the info is cleared either way,
        // so the next computeAreaPositions gathers it afresh.
        if(mDrawingAreasCenterInfo.get(group.getId()) != null) {
            try {
                mAreaHelper.restoreDrawingAreaCenters(mDrawingAreasCenterInfo.get(group.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDrawingAreasCenterInfo.put(group.getId(), null);
        }
    }

    // Bounding box of a rotated area and its corners relative to that box
    private class Boundaries {
        /**
         * Axis-aligned box around the rotated area; the three corner points are fractions of this
         * box.
         */
        float left;
        float top;
        float width;
        float height;
        float[] upperLeftPoint;
        float[] upperRightPoint;
        float[] lowerLeftPoint;
    }

    /**
     * Rotates the four corners in order upper left, upper right, lower left, lower right about the
     * area center, then takes the minimum and maximum of the x values at even indices and of the y
     * values at odd indices. Example: a 100 by 50 area at 0,0 rotated 90 degrees gives box 25,
     * -25, 50 by 100, upper left fraction 1, 0, upper right 1, 1 and lower left 0, 0. A zero width
     * or height makes the fractions NaN.
     */
    public Boundaries getRotatedBoundaries(Area area) {
        float[] coords = new float[]{
                area.getLeft(), area.getTop(),
                area.getLeft() + area.getWidth(), area.getTop(),
                area.getLeft(), area.getTop() + area.getHeight(),
                area.getLeft() + area.getWidth(), area.getTop() + area.getHeight()
        };
        Matrix rotMat = new Matrix();
        rotMat.setRotate(area.getRotation(), area.getLeft() + area.getWidth() / 2, area.getTop() + area.getHeight() / 2);
        rotMat.mapPoints(coords);

        Boundaries result = new Boundaries();
        result.left = AreaHelper.minElement(coords, 0, 8, 2);
        result.top = AreaHelper.minElement(coords, 1, 8, 2);
        result.width = AreaHelper.maxElement(coords, 0, 8, 2) - result.left;
        result.height = AreaHelper.maxElement(coords, 1, 8, 2) - result.top;

        result.upperLeftPoint = new float[]{(coords[0] - result.left) / result.width, (coords[1] - result.top) / result.height};
        result.upperRightPoint = new float[]{(coords[2] - result.left) / result.width, (coords[3] - result.top) / result.height};
        result.lowerLeftPoint = new float[]{(coords[4] - result.left) / result.width, (coords[5] - result.top) / result.height};
        return result;
    }

    /**
     * Starts a fresh list for the group, so earlier records are dropped; production background
     * areas get no record.
     */
    public void computeAreaPositions(float widthTotal, float heightTotal, Group group) {
        mAreaPositions.put(group.getId(), new ArrayList<StaticAreaPos>());
        final List<Area> areas = group.getSortedAreas();
        // Existing center info is kept, so repeated captures before a resize keep the info from
        // the first one.
        if(mDrawingAreasCenterInfo.get(group.getId()) == null) {
            mDrawingAreasCenterInfo.put(group.getId(), mAreaHelper.gatherDrawingAreaCenterInfos(group));
        }
        for (Area area : areas) {
            if (area.hasAbstraction(AreaProductionBackground.class)) {
                continue;
            }
            StaticAreaPos pos = new StaticAreaPos();
            pos.area = area;
            pos.oldRotation = area.getRotation();
            Boundaries boundaries = getRotatedBoundaries(area);
            // Image size is fetched synchronously only for non-empty images, and the current image
            // matrix is copied into the record.
            if(area.hasAbstraction(AreaImage.class)){
                final AreaImage areaImage = area.getAbstraction(AreaImage.class);

                if(!areaImage.isEmpty()){
                    pos.imgSize = getImgSize(area);
                    areaImage.getImageMatrix(pos.innerMatrix);
                }
            }

            // Edges are filled before makeStaticsRelative, which reads them as absolute
            // coordinates.
            pos.leftStatic = boundaries.left;
            pos.rightStatic = boundaries.left + boundaries.width;
            pos.topStatic = boundaries.top;
            pos.bottomStatic = boundaries.top + boundaries.height;

            pos.makeStaticsRelative();

            pos.upperLeft = boundaries.upperLeftPoint;
            pos.upperRight = boundaries.upperRightPoint;
            pos.lowerLeft = boundaries.lowerLeftPoint;

            mAreaPositions.get(group.getId()).add(pos);
        }
    }

    /**
     * Blocks the caller until the background task and the dimension future it waits on finish; any
     * Throwable is logged and null is returned.
     */
    public Dimension getImgSize(Area area) {
        Dimension imgSize = null;
        try {
            imgSize = GCD.submit("getImgSize", new Callable<Dimension>() {
                @Override
                public Dimension call() throws Exception {
                    return UtilBitmap.getRotatedDimension(
                            AndroidGraphics.getInstance(),
                            SM.getDSP(),
                            area.getAbstraction(AreaImage.class).getImage(),
                            VFS.getCache(),
                            false).get();
                }
            }).get();
        } catch (Throwable ex) {
            Log.e(getClass(), ex);
        }

        return imgSize;
    }

    /**
     * A null entry makes resizeContentIfNeeded take its fallback path until positions are computed
     * again.
     */
    public void nullifyAreaPositions(Group group){
        mAreaPositions.put(group.getId(),null);
    }

    /**
     * Locks the document before the group; the same order elsewhere avoids deadlock between these
     * two monitors.
     */
    public void restoreZOrderForEntangledAreas(final Area parentArea) {
        synchronized (parentArea.getParentDocument()) {
            synchronized (parentArea.getParentGroup()) {
                final SubGroup group = parentArea.getParentSubGroup();
                List<Area> areas = new ArrayList<>(16);

                // collect unentangled areas and areas listed in their own entangled set
                for (final Area area : group.getSortedAreas()) {
                    Markers.MarkerSet<String> entangledSet = area.getMarkers().get(
                            Markers.Namespace.AREA_SET_ENTANGLED);
                    // Keeps areas with no entangled set, and areas whose set names themselves.
                    if (entangledSet.getSize() == 0 || (entangledSet.getSize() >= 1 && entangledSet.has(area.getId()))) {
                        areas.add(area);
                    }
                }

                // Nothing to reorder when no area qualifies.
                if (areas.isEmpty()) return;

                // Each kept area is sent to the front in sorted order, followed at once by its
                // entangled areas, so each one's entangled areas end up stacked right after it,
                // and each drawing matrix is updated against that area.
                for (int i = 0; i < areas.size(); i++) {
                    Area area = areas.get(i);
                    parentArea.getParentDocument().areaSendToFront(area.getId());
                    List<Area> entangledKids = AreaHelper.getAllEntangledAreas(area);
                    for (Area sub : entangledKids) {
                        parentArea.getParentDocument().areaSendToFront(sub.getId());
                        AreaHelper.updateDrawingMatrix(sub, area);
                    }
                }
            }
        }
    }

    /**
     * Hands the project to the helper, which was created without one.
     */
    void setProject(CWProjectPPM project) {
        mAreaHelper.setProject(project);
    }
}
