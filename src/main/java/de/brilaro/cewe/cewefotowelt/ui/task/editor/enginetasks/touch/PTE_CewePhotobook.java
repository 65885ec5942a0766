/*
 * Touch handling for the photobook editor, layered on PTE_Cewe, covering the add/remove page
 * buttons, the left/right layout shuffle buttons, and in portrait single-page centering of a
 * spread. A touch down hit-tests the buttons supplied by PageButtons and stores the result in
 * mToolModeTouchDown. Moves keep the custom tool only while the pointer stays on that same button.
 * onToolModeChanged copies the stored mode into mToolMode and reports it to the buttons, and touch
 * up calls the matching listener. Page centering compares the current x translation with the
 * translation that would center each page cut plane. Areas are also kept from straddling the
 * middle of the spread.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch;

import android.content.Context;
import android.graphics.Rect;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ToolMode;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

/**
 * Also widens the reset view width so the shuffle buttons fit beside the spread on both sides.
 */
public class PTE_CewePhotobook extends PTE_Cewe {

    /**
     * Supplies button visibility, enabled states and hit rectangles in view pixels, and receives
     * the active button mode through setToolMode.
     */
    public interface PageButtons {
        /** True if the page buttons are shown */
        public boolean isPageButtonsVisible();
        /** True if the button can perform its action atm */
        public boolean isButtonRemoveEnabled();
        /** True if the button can perform its action atm */
        public boolean isButtonAddEnabled();
        /** True if the button can perform its action atm */
        boolean isButtonShufflePageLayoutRightEnabled();
        /** True if the button can perform its action atm */
        boolean isButtonShufflePageLayoutLeftEnabled();
        /** To know if the corresponding button should be triggered */
        public void setToolMode(ToolModePhotobook toolModePhotobook);
        /** Remove page buttons position on the screen in pixels of the view */
        Rect getViewHitRectBtnRemPages();
        /** Right shuffle buttons position on the screen in pixels of the view */
        Rect getViewHitRectBtnShufflePageLayoutRight();
        /** Left shuffle buttons position on the screen in pixels of the view */
        Rect getViewHitRectBtnShufflePageLayoutLeft();
        /** Add page buttons position on the screen in pixels of the view */
        Rect getViewHitRectBtnAddPages();
    }

    public interface ListenerOnClick {
        /** Called when the touch event is over a specific button (add/remove/shuffle pages..)*/
        void onClick();
    }

    /**
     * goPrevPageLayout is true for the left shuffle button and false for the right one.
     */
    public interface ListenerOnClickShuffle {
        /** Called when the touch event is over a specific shuffle button (left/right)*/
        void onClickShuffle(boolean goPrevPageLayout);
    }

    /**
     * NONE means no page button owns the current gesture.
     */
    public enum ToolModePhotobook {NONE, ADD_PAGES, REM_PAGES, SHUFFLE_PAGE_LAYOUT_RIGHT, SHUFFLE_PAGE_LAYOUT_LEFT;}


    /**
     * Dereferenced without a null check on every hit test and width calculation, so it must be
     * non-null.
     */
    private final PageButtons mPagesButtons;
    /**
     * Button mode in effect for the current gesture, set in onToolModeChanged and acted on at
     * touch up.
     */
    private ToolModePhotobook mToolMode = ToolModePhotobook.NONE;
    /**
     * The three listeners may stay null; each is checked before it is called.
     */
    private PTE_CewePhotobook.ListenerOnClick mListenerOnClickAddPages;
    private PTE_CewePhotobook.ListenerOnClick mListenerOnClickRemPages;
    private ListenerOnClickShuffle mListenerOnShufflePageLayout;
    /**
     * Fifteen dip converted to pixels, counted once per side in the reset width.
     */
    private final int buttonMargin = UIProperties.dipToPix(15);

    public PTE_CewePhotobook(Context context, IGraphics graphics, ImageController imageController, int outsideToolOffsetView, float innerToolRadiusView, AreaHelper areaHelper, PageButtons pageButtons, SnapController snapController,ImagePreviewsCallbacks imagePreviewsCallbacks) {
        super(context, graphics, outsideToolOffsetView, innerToolRadiusView,areaHelper, snapController,imagePreviewsCallbacks);
        mPagesButtons = pageButtons;
    }

    /**
     * Button hit at touch down, reset to NONE at the start of every containsToolViewCustom call.
     */
    private ToolModePhotobook mToolModeTouchDown;

    @Override
    protected boolean containsToolViewCustom(float xView, float yView) {
        // For tool mode VIEW_CUSTOM check if the touch event should be
        // processed. Currently only pages tool mode.
        mToolModeTouchDown = ToolModePhotobook.NONE;
        // Scaling by mViewMatrixS and truncating to int gives view pixels, the unit of the
        // PageButtons rectangles.
        int xViewPix = (int) (xView * mViewMatrixS);
        int yViewPix = (int) (yView * mViewMatrixS);
        ToolModePhotobook hitTool = getHitTool(xViewPix, yViewPix);

        // Shuffle buttons are claimed even when the page buttons are hidden, while add/remove only
        // count when they are visible. Otherwise mToolModeTouchDown stays NONE and the base class
        // decides.
        if (hitTool == ToolModePhotobook.SHUFFLE_PAGE_LAYOUT_RIGHT || hitTool == ToolModePhotobook.SHUFFLE_PAGE_LAYOUT_LEFT || mPagesButtons.isPageButtonsVisible()) {
            mToolModeTouchDown = hitTool;
            return hitTool != ToolModePhotobook.NONE || super.containsToolViewCustom(xView, yView);
        } else {
            return super.containsToolViewCustom(xView, yView);
        }
    }

    /**
     * Checks add, remove, shuffle right, then shuffle left, and returns the first enabled button
     * whose rectangle contains the point. Disabled buttons can never be hit.
     */
    private ToolModePhotobook getHitTool(int xViewPix, int yViewPix) {
        // Check & enable the pages update tools
        if (mPagesButtons.isButtonAddEnabled() && mPagesButtons.getViewHitRectBtnAddPages().contains(xViewPix, yViewPix)) {
            return ToolModePhotobook.ADD_PAGES;
        } else if (mPagesButtons.isButtonRemoveEnabled() && mPagesButtons.getViewHitRectBtnRemPages().contains(xViewPix, yViewPix)) {
            return ToolModePhotobook.REM_PAGES;
        } else if (mPagesButtons.isButtonShufflePageLayoutRightEnabled() && mPagesButtons.getViewHitRectBtnShufflePageLayoutRight().contains(xViewPix, yViewPix)) {
            return ToolModePhotobook.SHUFFLE_PAGE_LAYOUT_RIGHT;
        } else if (mPagesButtons.isButtonShufflePageLayoutLeftEnabled() && mPagesButtons.getViewHitRectBtnShufflePageLayoutLeft().contains(xViewPix, yViewPix)) {
            return ToolModePhotobook.SHUFFLE_PAGE_LAYOUT_LEFT;
        }
        return ToolModePhotobook.NONE;
    }

    @Override
    protected boolean onTouchMoveViewToolCustom(float xView, float yView) {
        // For tool mode VIEW_CUSTOM process the touch event if, and
        // only if, the last onTouchDown call was processed. Currently
        // only pages tool mode.
        if (mToolModeTouchDown != ToolModePhotobook.NONE) {
            int xViewPix = (int) (xView * mViewMatrixS);
            int yViewPix = (int) (yView * mViewMatrixS);
            ToolModePhotobook hitTool = getHitTool(xViewPix, yViewPix);
            // The gesture stays valid only while the pointer is over the button it went down on. A
            // touch down on ADD_PAGES that slides onto REM_PAGES gives false.
            boolean hitButton = mToolModeTouchDown == hitTool;
            return hitButton;
        } else {
            // Otherwise let the default implementation decide
            return true;
        }
    }

    @Override
    protected void onToolModeChanged(ToolMode newToolMode) {

        if (newToolMode == ToolMode.VIEW_CUSTOM) {
            // When no button was hit, the base class handles VIEW_CUSTOM, and mToolMode then
            // becomes NONE.
            if (mToolModeTouchDown == ToolModePhotobook.NONE) {
                // For tool mode VIEW_CUSTOM fall-back to the default implementation
                // if VIEW_CUSTOM does not handle the touch event. Currently
                // neither ADD_PAGES nor REM_PAGES is translated by VIEW tool mode
                // and therefor neither SHUFFLE_PAGE_LAYOUT_*.
                super.onToolModeChanged(newToolMode);
            }
            mToolMode = mToolModeTouchDown;
        } else {
            super.onToolModeChanged(newToolMode);
            // Any other tool mode cancels a pending button action.
            mToolMode = ToolModePhotobook.NONE;
        }
        // The buttons are told the mode on every change, including resets to NONE.
        mPagesButtons.setToolMode(mToolMode);
    }

    @Override
    protected void onTouchUpViewToolCustom(float xView, float yView) {
        // NONE does nothing here. The base touch up runs afterwards in every case.
        switch (mToolMode) {
            case ADD_PAGES:
                if (mListenerOnClickAddPages != null) mListenerOnClickAddPages.onClick();
                break;
            case REM_PAGES:
                if (mListenerOnClickRemPages != null) mListenerOnClickRemPages.onClick();
                break;
            case SHUFFLE_PAGE_LAYOUT_RIGHT:
                if (mListenerOnShufflePageLayout != null) mListenerOnShufflePageLayout.onClickShuffle(false);
                break;
            case SHUFFLE_PAGE_LAYOUT_LEFT:
                if (mListenerOnShufflePageLayout != null) mListenerOnShufflePageLayout.onClickShuffle(true);
                break;
        }
        super.onTouchUpViewToolCustom(xView, yView);
    }

    @Override
    protected boolean setMinMaxZoomAndCenterView(final float wPrj, final float hPrj, final int wViewport, final int hViewport, boolean animated, Runnable runDone, boolean focusOnProjectContent) {
        // Only a portrait viewport (width less than height) centers one page. Square and landscape
        // viewports use the base behaviour.
        if (wViewport < hViewport) {
            // With focusOnProjectContent the target is the right page for groups with the main
            // subgroup on the right and the left page otherwise, wherever the view is now. Without
            // it the view stays on the page it is nearest.
            if (isOnLeftPage(hPrj, wViewport, hViewport)) {
                if(focusOnProjectContent && currentGroupHasMainSubgroupOnTheRight()) {
                    return centerOnPlane(hPrj, wViewport, hViewport, animated, runDone, PlaneType.RightPageCut, false);
                } else {
                    return centerOnPlane(hPrj, wViewport, hViewport, animated, runDone, PlaneType.LeftPageCut, false);
                }
            } else {
                if(focusOnProjectContent && !currentGroupHasMainSubgroupOnTheRight()) {
                    return centerOnPlane(hPrj, wViewport, hViewport, animated, runDone, PlaneType.LeftPageCut, false);
                } else {
                    return centerOnPlane(hPrj, wViewport, hViewport, animated, runDone, PlaneType.RightPageCut, false);
                }
            }
        }
        return super.setMinMaxZoomAndCenterView(wPrj, hPrj, wViewport, hViewport, animated, runDone, focusOnProjectContent);
    }

    /**
     * Ties count as the right page.
     */
    private boolean isOnLeftPage(float hPrj, int wViewport, int hViewport) {
        return getDiffToPlane(hPrj, wViewport, hViewport, PlaneType.LeftPageCut) < getDiffToPlane(hPrj, wViewport, hViewport, PlaneType.RightPageCut);
    }

    /**
     * Horizontal distance between the current view translation and the translation that centers the given plane.
     * @return Zero if there is no group
     */
    private float getDiffToPlane(float hPrj, int wViewport, int hViewport, PlaneType planeType) {
        final Group group = getGroup();
        if(group == null) return 0f;

        float contentWidth = group.getPlane(planeType).getWidth();

        float contentLeftOfPage = group.getPlane(planeType).getInset().getLeft();
        float cs = computeFillScale(contentWidth, hPrj, wViewport, hViewport, true);
        // Example: no padding, wViewport 1000, reset left 300, inset 50, cs 2 gives 500 - 600 -
        // 100 = -200.
        float xCenterPage = getPaddingLeft() + (wViewport - getPaddingLeft() - getPaddingRight()) / 2f - getPrjLeftToResetViewMatrix(contentWidth) * cs - contentLeftOfPage * cs;

        // The result is the distance to the current x translation mViewMatrixX, so a smaller value
        // means that page is nearer to centered.
        return Math.abs(xCenterPage - mViewMatrixX);
    }

    /**
     * Centers the view on the given plane, or on the area beside it if isPlaneToTheLeft is set.
     */
    private boolean centerOnPlane(float hPrj, int wViewport, int hViewport, boolean animated, Runnable runDone, PlaneType planeType, boolean isPlaneToTheLeft) {

        final Group group = getGroup();
        // Without a group the view is left unchanged and false is returned.
        if(group == null) return false;

        float contentWidth = group.getPlane(planeType).getWidth();
        float contentLeftOfPage = group.getPlane(planeType).getInset().getLeft();
        float cs = computeFillScale(contentWidth, hPrj, wViewport, hViewport, true);
        float xCenterPage = getPaddingLeft() + (wViewport - getPaddingLeft() - getPaddingRight()) / 2f - getPrjLeftToResetViewMatrix(contentWidth) * cs - contentLeftOfPage * cs;
        // Vertical centering uses the project height, not the plane's height.
        float yCenterPage = getPaddingTop() + (hViewport - getPaddingTop() - getPaddingBottom()) / 2f - getPrjTopToResetViewMatrix(hPrj) * cs;

        // Shifts by one scaled plane width, toward the area left of the left page or right of the
        // right page. Example: width 400 and cs 0.5 move the translation by 200.
        if(isPlaneToTheLeft && planeType == PlaneType.LeftPageCut) xCenterPage += contentWidth*cs;
        else if(isPlaneToTheLeft && planeType == PlaneType.RightPageCut) xCenterPage -= contentWidth * cs;

        // The fill scale is applied to both axes, and runDone is passed through.
        return mGDviewMatrix.setScaleTranslate(cs, cs, xCenterPage, yCenterPage, animated, runDone);
    }

    public void setListenerOnClickAddPages(PTE_CewePhotobook.ListenerOnClick l) {
        mListenerOnClickAddPages = l;
    }

    public void setListenerOnShufflePageLayout(ListenerOnClickShuffle l){ mListenerOnShufflePageLayout = l; }

    public void setListenerOnClickRemPages(PTE_CewePhotobook.ListenerOnClick l) {
        mListenerOnClickRemPages = l;
    }

    @Override
    protected boolean borderSnap_move(float[] newXY, RectF yellowEdges, Area area) {
        Markers markers = area.getMarkers();
        Markers.MarkerSet<AreaSubType> areaSubType = markers.get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class);
        // For QR code areas whose edges straddle the horizontal middle of the cut rectangle, x is
        // shifted so the left edge lands on the middle. Example: cut width 1000, left 450, right
        // 550 gives newXY[0] += 50. Base snapping still runs afterwards.
        if (areaSubType.has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE) && (yellowEdges.left < getFullRectCut().width() / 2f && yellowEdges.right > getFullRectCut().width() / 2f)) {
            newXY[0] -= yellowEdges.left - getFullRectCut().width() / 2f;
        }
        return super.borderSnap_move(newXY, yellowEdges, area);
    }

    @Override
    protected boolean isAreaCollidingWithPlane(float[] finalPoints, boolean isCollidingWithForbiddenAreas) {
        boolean betweenPages = false;
        boolean leftPagePoints = false;
        boolean rightPagePoints = false;
        RectF fullRectCut = getFullRectCut();

        // x coordinates of the four corner points
        for (int i = 0; i < 8; i = i + 2) {
            if (finalPoints[i] < fullRectCut.right / 2f) leftPagePoints = true;
            else if (finalPoints[i] > fullRectCut.right / 2f) rightPagePoints = true;
        }
        // At least one corner on each side of the middle marks the area as crossing between pages.
        // Example: with right 1000, corners at x 400 and 600 do this.
        betweenPages = leftPagePoints && rightPagePoints;

        // OR keeps a true flag passed in by the caller.
        isCollidingWithForbiddenAreas |= betweenPages;
        return super.isAreaCollidingWithPlane(finalPoints, isCollidingWithForbiddenAreas);
    }

    private boolean currentGroupHasMainSubgroupOnTheRight() {
        // Without a current group there is no main subgroup, so false is returned.
        Group group = getGroup();
        if (group == null) return false;
        // Only the Cover and DoublePage0 groups count as having the main subgroup on the right.
        switch (group.getId()) {
            case DoublePage0:
            case Cover:
                return true;
            default:
                return false;
        }
    }

    /**
     * This and the next three return false in square or landscape viewports, or when the view is
     * not on the page they start from. Otherwise they return the centering result, with no
     * completion callback.
     */
    public boolean switchToRightPage(boolean animated) {
        if (mViewPortWidth >= mViewPortHeight) return false;
        if (isOnLeftPage(getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight)) {
            return centerOnPlane(getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight, animated, null, PlaneType.RightPageCut, false);
        } else {
            return false;
        }
    }

    public boolean focusOnAreaLeftOfBook(boolean animated) {
        if (mViewPortWidth >= mViewPortHeight) return false;
        if (isOnLeftPage(getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight)) {
            // Starts from the left page and centers on the area left of the book.
            return centerOnPlane(getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight, animated, null, PlaneType.LeftPageCut, true);
        } else {
            return false;
        }
    }

    public boolean focusOnAreaRightOfBook(boolean animated) {
        if (mViewPortWidth >= mViewPortHeight) return false;
        if (isOnLeftPage(getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight)) {
            return false;
        } else {
            // Starts from the right page and centers on the area right of the book.
            return centerOnPlane(getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight, animated, null, PlaneType.RightPageCut, true);
        }
    }

    public boolean switchToLeftPage(boolean animated) {
        if (mViewPortWidth >= mViewPortHeight) return false;
        if (isOnLeftPage(getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight)) {
            return false;
        } else {
            return centerOnPlane(getPrjHeightToResetViewMatrix(), mViewPortWidth, mViewPortHeight, animated, null, PlaneType.LeftPageCut, false);
        }
    }


    @Override
    protected float getPrjLeftToResetViewMatrix(float prjWidth) {
        // Example: prjWidth 2000, shuffle rectangles 100 wide each and a 45 margin give 1000 - 245
        // = 755.
        final float prjWidthRightPage = prjWidth / 2f;
        return prjWidthRightPage - mPagesButtons.getViewHitRectBtnShufflePageLayoutLeft().width() - mPagesButtons.getViewHitRectBtnShufflePageLayoutRight().width() - buttonMargin;
    }

    @Override
    protected float getPrjWidthToResetViewMatrix() {
        // Adds both shuffle widths plus the margin once per side. Example: cut width 2000 with
        // 100, 100 and 45 gives 2490.
        return getFullRectCut().width() + (mPagesButtons.getViewHitRectBtnShufflePageLayoutLeft().width() + mPagesButtons.getViewHitRectBtnShufflePageLayoutRight().width() + buttonMargin) * 2;
    }

}
