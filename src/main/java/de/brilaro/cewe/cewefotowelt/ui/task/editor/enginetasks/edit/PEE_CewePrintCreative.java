/*
 * Draws the page-action buttons (add, remove, copy, size mode, size width) beside the cut
 * rectangle of the current page group, and passes background and template changes to the
 * PrintCreativeEditor model. The constructor builds each button as a state-list drawable,
 * composited from a background bitmap and an icon bitmap, with zero-width bounds.
 * drawViewToolCustom then positions the buttons in view pixels on each frame. The ViewButtons
 * getters return those bounds as hit rectangles, so hit testing always sees the layout of the last
 * draw. setToolMode recomputes each button's enabled, disabled or pressed look from the model's
 * group count and last group id, and setSizeModeEnabled switches drawing between the size-width
 * button alone and the full page-button column.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Logic;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePrintCreative;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.printcreative.PrintCreativeEditor;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.List;

/**
 * Class for PrintCreative editing.
 * <p/>
 */
public class PEE_CewePrintCreative extends PEE_Cewe implements PTE_CewePrintCreative.ViewButtons {
	/**
	 * StateListDrawable uses the first entry whose state set matches, which is why the pressed
	 * entry is always added first. BTN_ENABLED and BTN_DISABLED also require "not pressed", so a
	 * pressed view never falls into them.
	 */
	protected static final int[] BTN_PRESSED = {android.R.attr.state_pressed};
	protected static final int[] BTN_ENABLED = {android.R.attr.state_enabled, -android.R.attr.state_pressed};
	protected static final int[] BTN_DISABLED = {-android.R.attr.state_enabled, -android.R.attr.state_pressed};

	/**
	 * mSizeButtons is the side length in pixels of every square button. mBtnMarginLeft is the gap
	 * between the right edge of the scaled cut rectangle and the button column.
	 */
	protected int mSizeButtons, mBtnMarginLeft;

	/**
	 * Each drawable's bounds are rewritten during drawing, and getBounds() is then reused as the
	 * touch hit rectangle for that button.
	 */
	private DrawableContainer mBtnAddPage, mBtnRemPage, mBtnSizeMode, mBtnSizeWidth, mBtnSizeModeWithText,
			mBtnCopyPage;


	/**
	 * Paint for the optional size-mode label. Its text size is set once in the constructor to a
	 * third of the button size.
	 */
	private Paint mBtnSizeModePaintText;

	/**
	 * Width of mBtnSizeModeText measured with mBtnSizeModePaintText, or 0 with no text. It is used
	 * to center the label horizontally.
	 */
	private float mBtnSizeModeTextWidth;

	/**
	 * When non-null, the size-mode button is drawn, hit-tested and pressed using
	 * mBtnSizeModeWithText plus this label. When null, mBtnSizeMode is used instead.
	 */
	private String mBtnSizeModeText;

	/**
	 * When true, only the size-width button is drawn, and the copy button reports itself invisible
	 * and disabled.
	 */
	private boolean mSizeModeEnabled;

	private PrintCreativeEditor mModelEditor;

	/**
	 * Button side length in pixels, converted from dip values by UIProperties.dipToPix. The
	 * constructor caches it in mSizeButtons.
	 */
	public static int getSizeOfButtons() {
		return UIProperties.dipToPix(46.0F, 42.0F, 38.0F);
	}

	@Override
	protected String getCurrentBackgroundId(RectF rectTemplate) {
		// rectTemplate is not used; the model editor alone answers for the current project group.
		return mModelEditor.getBackgroundId(getProjectGroupId());
	}

	@Override
	protected ListenableFuture<List<String>> setBackground(final Object backgroundId, RectF rectTemplate) {
		// The cast to IBackground runs inside the submitted task, so an id of another type fails
		// there rather than in the caller.
		return GCD.submit("setBackground", () -> mModelEditor.setProductionBackground(((AbsAdapterBackgrounds.IBackground) backgroundId).getUri(), mPrjGroupId));
	}

	/**
	 * Constructor
	 */
	public PEE_CewePrintCreative(UIController controller, ImageController imageController, int sizeTouchableBorderAroundCutBox,
			float relativeSizeDoller, AreaHelper areaHelper, final PrintCreativeEditor modelEditor, SnapController snapController,
			ImagePreviewsCallbacks imagePreviewsCallbacks) {
		// Graphics come from the AndroidGraphics singleton; the other arguments go to the
		// superclass unchanged.
		super(controller, AndroidGraphics.getInstance(), imageController, sizeTouchableBorderAroundCutBox, relativeSizeDoller, areaHelper,
				snapController, imagePreviewsCallbacks);
		mModelEditor = modelEditor;

		/**
		 ************ drawBtnView ****************
		 */

		mSizeButtons = getSizeOfButtons();
		// Every button starts with bounds (0,0,0,size): zero width until the first
		// drawViewToolCustom call sets real positions, so hit rectangles are empty before then.
		mBtnCopyPage = getCopyButtonDrawable(controller);
		mBtnCopyPage.setBounds(0, 0, 0, mSizeButtons);
		mBtnCopyPage.setState(BTN_ENABLED);

		// 8 - 2 gives a 6 dip margin, converted to pixels.
		mBtnMarginLeft = UIProperties.dipToPix(8 - 2);

		// res is used only for mBtnSizeWidth. That resource drawable must inflate to a
		// DrawableContainer, or the cast throws ClassCastException.
		Resources res = controller.getResources();
		mBtnSizeMode = createStateDrawable(controller, R.drawable.uis_editor_btn_page_sizemode_hor,
				R.drawable.uis_editor_btn_page_bg_bot_enabled, R.drawable.uis_editor_btn_page_bg_bot_pressed);
		mBtnSizeMode.setBounds(0, 0, 0, mSizeButtons);
		mBtnSizeMode.setState(BTN_ENABLED);

		// Same icon and backgrounds as mBtnSizeMode, but the text variant places the icon near the
		// top, leaving room for the label below.
		mBtnSizeModeWithText = createStateDrawableForText(controller, R.drawable.uis_editor_btn_page_sizemode_hor,
				R.drawable.uis_editor_btn_page_bg_bot_enabled, R.drawable.uis_editor_btn_page_bg_bot_pressed);
		mBtnSizeModeWithText.setBounds(0, 0, 0, mSizeButtons);
		mBtnSizeModeWithText.setState(BTN_ENABLED);

		mBtnSizeModePaintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		// Integer division: with a 46 px button the text size is 15, not 15.33.
		mBtnSizeModePaintText.setTextSize(mSizeButtons / 3);
		mBtnSizeModePaintText.setColor(0xFF4D4D4D);

		mBtnSizeWidth = (DrawableContainer) res.getDrawable(R.drawable.btn_page_size_hor);
		mBtnSizeWidth.setBounds(0, 0, 0, mSizeButtons);
		mBtnSizeWidth.setState(BTN_ENABLED);

		mBtnAddPage = createStateDrawable(controller, R.drawable.uis_editor_btn_page_add,
				R.drawable.uis_editor_btn_page_bg_top_enabled, R.drawable.uis_editor_btn_page_bg_top_pressed);
		mBtnAddPage.setBounds(0, 0, 0, mSizeButtons);
		// The initial enabled state follows the same rule setToolMode applies later.
		if (isBtnPageAddEnabled()) {
			mBtnAddPage.setState(BTN_ENABLED);
		} else {
			mBtnAddPage.setState(BTN_DISABLED);

		}

		// The remove button uses the overload with a separate disabled icon, so it has a real
		// disabled look.
		mBtnRemPage = createStateDrawable(controller, R.drawable.uis_editor_btn_page_rem, R.drawable.uis_editor_btn_page_rem_disabled,
				R.drawable.uis_editor_btn_page_bg_center_enabled, R.drawable.uis_editor_btn_page_bg_center_pressed);
		mBtnRemPage.setBounds(0, 0, 0, mSizeButtons);
		if (isBtnPageRemEnabled()) {
			mBtnRemPage.setState(BTN_ENABLED);
		} else {
			mBtnRemPage.setState(BTN_DISABLED);

		}
		/**
		 ************ drawBtnView end ****************
		 */
	}

	@Override
	protected boolean drawViewToolCustom(Canvas canvas, boolean drawBottom) {

		// With an object selected, or side buttons disabled, no page button is drawn and its
		// bounds keep the values from the last frame.
		if (getObjSelected() != null || mSideButtonsDisabled) {
			/**
			 * Touch tool
			 */
			return super.drawViewToolCustom(canvas, drawBottom);
		}

		// Button positions are computed from the cut rectangle's width and height scaled by
		// mViewMatrixS.
		RectF cutRectGroup = getFullRectCut();
		float vms = mViewMatrixS;
		float rm = mBtnMarginLeft;
		if (mSizeModeEnabled) {
			// draw size modes buttons only
			int x = (int) ((cutRectGroup.width() * vms) - (mSizeButtons / 2));
			int y = (int) ((cutRectGroup.height() * vms / 2) - (mSizeButtons / 2));
			mBtnSizeWidth.setBounds(x, y, x + mSizeButtons, y + mSizeButtons);
			mBtnSizeWidth.draw(canvas);
		} else {
			/**
			 * Page Buttons
			 */
			int heightBtns = getHeightOfBtns();

			// The column sits right of the cut edge and is anchored so that its bottom meets the
			// scaled cut bottom. Example with add visible, size 46, scaled bottom 600: heightBtns
			// 184, so add is at 416, copy 462, remove 508, size mode 554, and the column ends at
			// 600.
			int x = (int) ((cutRectGroup.width() * vms) + rm);
			int y = (int) ((cutRectGroup.height() * vms) - heightBtns);

			if (isBtnPageAddVisible()) {
				mBtnAddPage.setBounds(x, y, x + mSizeButtons, y + mSizeButtons);
				mBtnAddPage.draw(canvas);
				// Skipping two rows leaves the row right below add free for the copy button, which
				// is placed separately further down.
				y += mSizeButtons * 2;
			}

			mBtnRemPage.setBounds(x, y, x + mSizeButtons, y + mSizeButtons);
			mBtnRemPage.draw(canvas);
			y += mSizeButtons;

			if (mBtnSizeModeText != null) {
				mBtnSizeModeWithText.setBounds(x, y, x + mSizeButtons, y + mSizeButtons);
				mBtnSizeModeWithText.draw(canvas);
				// The label is centered at 40% of the button width, and its baseline sits at 61%
				// of the height plus half the text size. Example: size 42, text size 14, width 20
				// gives x + 6.8 and y + 32.62.
				canvas.drawText(mBtnSizeModeText, x + mSizeButtons * (float) .4 - mBtnSizeModeTextWidth / 2, y + mSizeButtons * (float) .61
								+ mBtnSizeModePaintText.getTextSize() / 2, mBtnSizeModePaintText);
			} else {
				mBtnSizeMode.setBounds(x, y, x + mSizeButtons, y + mSizeButtons);
				mBtnSizeMode.draw(canvas);
			}

			/**
			 * copy button
			 */
			int posiX = (int) ((cutRectGroup.width() * vms) + mBtnMarginLeft);
			int posiY = (int) ((cutRectGroup.height() * vms) - getCopyButtonTop());

			mBtnCopyPage.setBounds(posiX, posiY, posiX + mSizeButtons, posiY + mSizeButtons);
			mBtnCopyPage.draw(canvas);
		}

		// The superclass draws after the page buttons, so its tools appear on top of them.
		return super.drawViewToolCustom(canvas, drawBottom);
	}

	/**
	 * Column height in rows: remove, size mode and copy, plus add when visible. drawViewToolCustom
	 * subtracts it to anchor the column bottom at the cut bottom.
	 */
	private int getHeightOfBtns() {
		int heightBtns = (mSizeButtons * 3);
		if (isBtnPageAddVisible()) {
			heightBtns += mSizeButtons;
		}
		return heightBtns;
	}

	/**
	 * Bounds are divided by mViewMatrixS, then mapped with getMapPointsToWnd into window
	 * coordinates. The result reflects the last drawn position only.
	 */
	public android.graphics.RectF getCopyButtonBounds() {
		float[] points = new float[]{mBtnCopyPage.getBounds().left / mViewMatrixS, mBtnCopyPage.getBounds().top / mViewMatrixS,
				mBtnCopyPage.getBounds().right / mViewMatrixS, mBtnCopyPage.getBounds().bottom / mViewMatrixS};
		getMapPointsToWnd(points);
		return new android.graphics.RectF(points[0], points[1], points[2], points[3]);
	}

	/**
	 * Distance of the copy button's top above the scaled cut bottom. With add visible it is 3
	 * rows, which places copy in the gap left between add and remove.
	 */
	protected int getCopyButtonTop() {
		int y = mSizeButtons * 2;
		if (isBtnPageAddVisible()) {
			y += mSizeButtons;
		}
		return y;
	}

	@Override
	public float getMarginLeft() {
		return mBtnMarginLeft;
	}

	@Override
	public Rect getViewHitRectBtnSizeModeWidth() {
		// This must pick the same drawable that drawViewToolCustom and setToolMode use, or touches
		// would be tested against stale bounds.
		if (mBtnSizeModeText != null) {
			return mBtnSizeModeWithText.getBounds();
		} else {
			return mBtnSizeMode.getBounds();
		}
	}

	@Override
	public Rect getViewHitRectBtnSizeWidth() {
		return mBtnSizeWidth.getBounds();
	}

	@Override
	public Rect getViewHitRectBtnPageAdd() {
		return mBtnAddPage.getBounds();
	}

	@Override
	public Rect getViewHitRectBtnPageRem() {
		return mBtnRemPage.getBounds();
	}

	@Override
	public Rect getViewHitRectBtnPageCopy() {
		return mBtnCopyPage.getBounds();
	}

	@Override
	public boolean isBtnPageAddVisible() {
		// Always true here, so getHeightOfBtns and getCopyButtonTop always count the extra add
		// row.
		return true;
	}

	@Override
	protected void onProjectOrientationChanged(UtilWDYPPM.Orientation newOrientation) {
		super.onProjectOrientationChanged(newOrientation);
	}

	/**
	 * @see de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePrintCreative.ViewButtons#isBtnPageAddEnabled()
	 */
	@Override
	public boolean isBtnPageAddEnabled() {
		// Adding is blocked once the model's last group id is GroupId.Page99.
		return mModelEditor.getLastGroupId() != GroupId.Page99;
	}

	/**
	 * @see de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePrintCreative.ViewButtons#isBtnPageRemEnabled()
	 */
	@Override
	public boolean isBtnPageRemEnabled() {
		// Removing needs at least two groups, so the last remaining group can never be removed.
		return mModelEditor.getGroupCount() > 1;
	}

	private boolean isButtonPageCopyVisibleForGroup(GroupId groupId) {
		if (mSizeModeEnabled) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isBtnPageCopyEnabled() {
		// Copy is blocked in size mode, and by the same Page99 limit that blocks adding.
		return !(mSizeModeEnabled || mModelEditor.getLastGroupId() == GroupId.Page99);
	}

	/**
	 * @see de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePrintCreative.ViewButtons#setToolMode(de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePrintCreative.ToolModePrintCreative)
	 */
	@Override
	public void setToolMode(PTE_CewePrintCreative.ToolModePrintCreative toolModePrintCreative) {
		// Every button is first reset to its enabled or disabled look, so at most one button shows
		// pressed after the switch.
		mBtnSizeMode.setState(BTN_ENABLED);
		mBtnSizeWidth.setState(BTN_ENABLED);
		mBtnSizeModeWithText.setState(BTN_ENABLED);

		if (isBtnPageAddEnabled()) {
			mBtnAddPage.setState(BTN_ENABLED);
		} else {
			mBtnAddPage.setState(BTN_DISABLED);
		}
		if (isBtnPageRemEnabled()) {
			mBtnRemPage.setState(BTN_ENABLED);
		} else {
			mBtnRemPage.setState(BTN_DISABLED);
		}
		if (isBtnPageCopyEnabled()) {
			mBtnCopyPage.setState(BTN_ENABLED);
		} else {
			mBtnCopyPage.setState(BTN_DISABLED);
		}

		// Switching on a null enum throws NullPointerException, after the states above have
		// already been reset.
		switch (toolModePrintCreative) {
			case PAGE_ADD:
				// Add shows pressed only when enabled. The remove and copy cases below set pressed
				// without checking.
				if (isBtnPageAddEnabled()) {
					mBtnAddPage.setState(BTN_PRESSED);
				}
				break;

			case PAGE_REM:
				mBtnRemPage.setState(BTN_PRESSED);
				break;

			case PAGE_COPY:
				mBtnCopyPage.setState(BTN_PRESSED);
				break;

			case SIZE_MODE_TOGGLE:
				// This chooses the same size-mode drawable that the draw path uses.
				if (mBtnSizeModeText != null) {
					mBtnSizeModeWithText.setState(BTN_PRESSED);
				} else {
					mBtnSizeMode.setState(BTN_PRESSED);
				}
				break;

			case SIZE_WIDTH:
				mBtnSizeWidth.setState(BTN_PRESSED);
				break;
		}

	}

	/**
	 * Takes effect on the next draw and the next setToolMode or isBtnPageCopyEnabled call.
	 */
	public void setSizeModeEnabled(boolean state) {
		mSizeModeEnabled = state;
	}

	/**
	 * The order matters: old area positions are cleared, recomputed for the new size, and only
	 * then written to the engine as matrix operations. The method always returns true.
	 */
	public boolean isContentNewSize(float newWidth, float newHeight) {
		// deallocate old position values -> new template
		nullifyAreaPositions();

		// update position values of areas according to zoom change
		computeAreaPositions(newWidth, newHeight);

		// transmit positions to engine by rendering matrix changes to engine as operations
		saveMatrices();

		return true;
	}

	/**
	 * Each state image is a copy of the background bitmap with the icon scaled into rectDest. Both
	 * the right and bottom edges of rectDest come from the bitmap width.
	 */
	protected DrawableContainer createStateDrawable(UIController controller, int drawableIconEnabled,
													int drawableBackgroundEnabled, int drawableBackgroundPressed) {
		StateListDrawable retDrawable = new StateListDrawable();

		Bitmap bitmapIcon;
		Bitmap bitmapSrc;
		Rect rectSrc = new Rect();
		Rect rectDest = new Rect();

		Canvas canvasDrawingCache;
		Bitmap bitmapDrawingCache;
		Drawable drawableForLayersEnabled;
		Drawable drawableForLayersPressed;

		// Pressed
		bitmapSrc = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableBackgroundPressed);
		bitmapIcon = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableIconEnabled);

		bitmapDrawingCache = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
		canvasDrawingCache = new Canvas(bitmapDrawingCache);
		rectSrc.set(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
		// Example: an 84 px wide background gives icon rectangle (13, 21, 56, 63).
		rectDest.set(13, 21, bitmapDrawingCache.getWidth() - 28, bitmapDrawingCache.getWidth() - 21);
		canvasDrawingCache.drawBitmap(bitmapSrc, 0, 0, null);
		canvasDrawingCache.drawBitmap(bitmapIcon, rectSrc, rectDest, null);

		drawableForLayersPressed = new BitmapDrawable(bitmapDrawingCache);
		Bitmap bitmapPressed = bitmapDrawingCache;

		// Enabled
		bitmapSrc = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableBackgroundEnabled);
		bitmapIcon = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableIconEnabled);

		bitmapDrawingCache = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
		canvasDrawingCache = new Canvas(bitmapDrawingCache);
		rectSrc.set(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
		// icon target area is measured on the pressed bitmap
		rectDest.set(13, 21, bitmapPressed.getWidth() - 28, bitmapPressed.getWidth() - 21);

		canvasDrawingCache.drawBitmap(bitmapSrc, 0, 0, null);
		canvasDrawingCache.drawBitmap(bitmapIcon, rectSrc, rectDest, null);

		drawableForLayersEnabled = new BitmapDrawable(bitmapDrawingCache);

		// final drawable
		retDrawable.addState(BTN_PRESSED, drawableForLayersPressed);
		retDrawable.addState(BTN_ENABLED, drawableForLayersEnabled);
		retDrawable.addState(StateSet.WILD_CARD, drawableForLayersEnabled);

		return retDrawable;
	}

	/**
	 * Like the three-argument createStateDrawable, but the icon is raised to leave space for a
	 * text label below. Example: an 84 px wide background gives icon rectangle (13, 3, 56, 42).
	 */
	protected DrawableContainer createStateDrawableForText(UIController controller, int drawableIconEnabled,
														   int drawableBackgroundEnabled, int drawableBackgroundPressed) {
		StateListDrawable retDrawable = new StateListDrawable();

		Bitmap bitmapIcon;
		Bitmap bitmapSrc;
		Rect rectSrc = new Rect();
		Rect rectDest = new Rect();

		Canvas canvasDrawingCache;
		Bitmap bitmapDrawingCache;
		Drawable drawableForLayersEnabled;
		Drawable drawableForLayersPressed;

		// Pressed
		bitmapSrc = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableBackgroundPressed);
		bitmapIcon = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableIconEnabled);

		bitmapDrawingCache = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
		canvasDrawingCache = new Canvas(bitmapDrawingCache);
		rectSrc.set(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
		// Top 3 and bottom width - 42 move the icon up compared with the plain variant's 21 and
		// width - 21.
		rectDest.set(13, 3, bitmapDrawingCache.getWidth() - 28, bitmapDrawingCache.getWidth() - 42);
		canvasDrawingCache.drawBitmap(bitmapSrc, 0, 0, null);
		canvasDrawingCache.drawBitmap(bitmapIcon, rectSrc, rectDest, null);

		drawableForLayersPressed = new BitmapDrawable(bitmapDrawingCache);
		Bitmap bitmapPressed = bitmapDrawingCache;

		// Enabled
		bitmapSrc = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableBackgroundEnabled);
		bitmapIcon = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableIconEnabled);

		bitmapDrawingCache = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
		canvasDrawingCache = new Canvas(bitmapDrawingCache);
		rectSrc.set(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
		// icon target area is measured on the pressed bitmap
		rectDest.set(13, 3, bitmapPressed.getWidth() - 28, bitmapPressed.getWidth() - 42);

		canvasDrawingCache.drawBitmap(bitmapSrc, 0, 0, null);
		canvasDrawingCache.drawBitmap(bitmapIcon, rectSrc, rectDest, null);

		drawableForLayersEnabled = new BitmapDrawable(bitmapDrawingCache);

		// final drawable
		retDrawable.addState(BTN_PRESSED, drawableForLayersPressed);
		retDrawable.addState(BTN_ENABLED, drawableForLayersEnabled);
		retDrawable.addState(StateSet.WILD_CARD, drawableForLayersEnabled);

		return retDrawable;
	}

	/**
	 * Builds three images (pressed, enabled, disabled) and adds no wildcard entry, so only state
	 * sets matching one of the three constants select an image.
	 */
	protected DrawableContainer createStateDrawable(UIController controller, int drawableIconEnabled,
													int drawableIconDisabled, int drawableBackgroundEnabled,
													int drawableBackgroundPressed) {
		StateListDrawable retDrawable = new StateListDrawable();

		Bitmap bitmapIcon;
		Bitmap bitmapSrc;
		Rect rectSrc = new Rect();
		Rect rectDest = new Rect();

		Canvas canvasDrawingCache;
		Bitmap bitmapDrawingCache;
		Drawable drawableForLayersEnabled;
		Drawable drawableForLayersPressed;
		Drawable drawableForLayersDisabled;

		// Pressed
		bitmapSrc = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableBackgroundPressed);
		bitmapIcon = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableIconEnabled);

		bitmapDrawingCache = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
		canvasDrawingCache = new Canvas(bitmapDrawingCache);
		rectSrc.set(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
		rectDest.set(13, 21, bitmapDrawingCache.getWidth() - 28, bitmapDrawingCache.getWidth() - 21);
		canvasDrawingCache.drawBitmap(bitmapSrc, 0, 0, null);
		canvasDrawingCache.drawBitmap(bitmapIcon, rectSrc, rectDest, null);

		drawableForLayersPressed = new BitmapDrawable(bitmapDrawingCache);

		// Enabled
		bitmapSrc = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableBackgroundEnabled);
		bitmapIcon = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableIconEnabled);

		bitmapDrawingCache = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
		canvasDrawingCache = new Canvas(bitmapDrawingCache);
		rectSrc.set(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
		rectDest.set(13, 21, bitmapDrawingCache.getWidth() - 28, bitmapDrawingCache.getWidth() - 21);

		canvasDrawingCache.drawBitmap(bitmapSrc, 0, 0, null);
		canvasDrawingCache.drawBitmap(bitmapIcon, rectSrc, rectDest, null);

		drawableForLayersEnabled = new BitmapDrawable(bitmapDrawingCache);

		// Disabled
		bitmapIcon = BitmapFactory.decodeResource(controller.getContext().getResources(), drawableIconDisabled);

		bitmapDrawingCache = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
		canvasDrawingCache = new Canvas(bitmapDrawingCache);
		rectSrc.set(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
		rectDest.set(13, 21, bitmapDrawingCache.getWidth() - 28, bitmapDrawingCache.getWidth() - 21);

		canvasDrawingCache.drawBitmap(bitmapSrc, 0, 0, null);
		canvasDrawingCache.drawBitmap(bitmapIcon, rectSrc, rectDest, null);

		drawableForLayersDisabled = new BitmapDrawable(bitmapDrawingCache);

		// final drawable
		retDrawable.addState(BTN_PRESSED, drawableForLayersPressed);
		// The pressed entry comes first so it is chosen over disabled and enabled.
		retDrawable.addState(BTN_DISABLED, drawableForLayersDisabled);
		retDrawable.addState(BTN_ENABLED, drawableForLayersEnabled);

		return retDrawable;
	}

	/**
	 * Copy shares the center background of the remove button but has no disabled image; its
	 * disabled state falls back to the wildcard enabled image.
	 */
	protected DrawableContainer getCopyButtonDrawable(UIController controller) {
		return createStateDrawable(controller, R.drawable.uis_editor_btn_page_copy,
				R.drawable.uis_editor_btn_page_bg_center_enabled, R.drawable.uis_editor_btn_page_bg_center_pressed);
	}

	/**
	 * The width is measured once, here, with the current paint. Passing null clears the label and
	 * makes drawing use the plain mBtnSizeMode.
	 */
	public void setBtnSizeModeText(String text) {
		mBtnSizeModeText = text;
		if (text == null) {
			mBtnSizeModeTextWidth = 0;
		} else {
			mBtnSizeModeTextWidth = mBtnSizeModePaintText.measureText(text);
		}
	}

	/**
	 * Same mapping as getCopyButtonBounds: from view pixels, divided by scale, into window
	 * coordinates.
	 */
	public android.graphics.RectF getAddButtonBound() {
		float[] points = new float[]{mBtnAddPage.getBounds().left / mViewMatrixS, mBtnAddPage.getBounds().top / mViewMatrixS,
				mBtnAddPage.getBounds().right / mViewMatrixS, mBtnAddPage.getBounds().bottom / mViewMatrixS};
		getMapPointsToWnd(points);
		return new android.graphics.RectF(points[0], points[1], points[2], points[3]);
	}

	public android.graphics.RectF getRemoveButtonBounds() {
		float[] points = new float[]{mBtnRemPage.getBounds().left / mViewMatrixS, mBtnRemPage.getBounds().top / mViewMatrixS,
				mBtnRemPage.getBounds().right / mViewMatrixS, mBtnRemPage.getBounds().bottom / mViewMatrixS};
		getMapPointsToWnd(points);
		return new android.graphics.RectF(points[0], points[1], points[2], points[3]);
	}

	/**
	 * This always reports mBtnSizeModeWithText, whose bounds are only updated while
	 * mBtnSizeModeText is non-null.
	 */
	public android.graphics.RectF getResizeButtonBounds() {
		float[] points = new float[]{mBtnSizeModeWithText.getBounds().left / mViewMatrixS,
				mBtnSizeModeWithText.getBounds().top / mViewMatrixS,
				mBtnSizeModeWithText.getBounds().right / mViewMatrixS,
				mBtnSizeModeWithText.getBounds().bottom / mViewMatrixS};
		getMapPointsToWnd(points);
		return new android.graphics.RectF(points[0], points[1], points[2], points[3]);
	}

	@Override
	protected String[] setLayout(Template template, RectF templateRect) {
		/**
		 * gather drawing area infos from template areas and save
		 */
		RectF planeSafe = getData().getPlaneBounds(getProjectGroupId(), PlaneType.SinglePageSafe);
		RectF planeCut = getData().getPlaneBounds(getProjectGroupId(), PlaneType.SinglePageCut);
		RectF planeBleed = getData().getPlaneBounds(getProjectGroupId(), PlaneType.SinglePageBleed);

		// gather and save drawing area center information of current template
		PEE_Logic.mDrawingAreasCenterInfo.put(getGroup().getId(),
				PEE_Logic.mAreaHelper.gatherDrawingAreaCenterInfos(mProject.getModel().get().getGroup(getProjectGroupId())));

		// Center information for each drawing area is stored before the new template replaces the
		// areas, so it can be pushed back afterwards.
		String[] layoutedAreaIds;
		try {
			// setTemplate returns the ids of the areas it laid out. Its plane test is delegated
			// back to this instance's isAreaInPlane.
			layoutedAreaIds = UtilEditor.setTemplate(mProject.getModel().get(), getProjectGroupId(), mImagePreviewsCallbacks,
					template, getTemplateFontConfig(),
					new UtilEditor.TemplateProvider() {
						@Override
						public boolean isAreaInPlane(Area area, RectF planeRect) {
							return PEE_CewePrintCreative.this.isAreaInPlane(area, planeRect);
						}
					},

					planeCut, planeSafe, planeBleed, getProjectOrientation(), true,
					PEE_Logic.mAreaHelper.createMatrixOperations(mImagePreviewsCallbacks));

			/**
			 * re-push image center infos from old template
			 */
			try {
				// A failure while restoring centers is rethrown unchecked, so the whole layout
				// call fails instead of continuing.
				PEE_Logic.mAreaHelper.restoreDrawingAreaCenters(PEE_Logic.mDrawingAreasCenterInfo.get(getProjectGroupId()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} finally {
			// Runs even when setTemplate or the restore throws, so saved center info for this
			// group is never reused by a later call.
			PEE_Logic.mDrawingAreasCenterInfo.put(getGroup().getId(), null);
		}

		// ++++++++++++ renew render matrices ++++++++++++
		for (String id : layoutedAreaIds) {
			// For each laid-out image area, the intrinsic matrix is reset so that its rendering
			// matches the new layout.
			Area a = getData().getArea(id);

			/**
			 * set intrinsic matrix if available
			 */
			if (a.hasAbstraction(AreaImage.class)) {
				AreaImage areaimage = a.getAbstraction(AreaImage.class);
				resetMatrixIntrinsic(areaimage);
			}
		}

		// Returns the same ids that setTemplate reported.
		return layoutedAreaIds;
	}
}
