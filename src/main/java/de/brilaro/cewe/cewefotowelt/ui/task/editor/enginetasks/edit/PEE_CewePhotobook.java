/*
 * Extends the page edit engine for photobooks: it draws add/remove-pages buttons on the last
 * double page and square shuffle-layout buttons beside the spread, and routes dropped templates,
 * backgrounds, text styles and refinement toggles into the book editor. The enable flags are set
 * through setters that call setToolMode(NONE) to refresh each button's drawable state. Each draw
 * rewrites the button bounds, and the touch side reads those bounds back as hit rectangles. Both
 * setContent overloads and removeContent run the content-changed callback in a finally block. Text
 * refinement is checked by multiplying error codes together, where 1 means every check passed, and
 * markAreaAsRefined keeps at most one refined text area on the cover.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.widget.Toast;

import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.TextStyle;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementErrorsAndInfos;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilEmojiCleaner;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.DesignStyleV2.AreaProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.book.render.ArtworkDrawerPhotobook;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePhotobook;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.BackgroundProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.designstyle.V2.model.Rulesets;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaRefinement;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Vec2f;
import de.brilaro.html.Unit;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.datasource.abstractions.dao.Id;

public class PEE_CewePhotobook extends PEE_Cewe implements PTE_CewePhotobook.PageButtons {

	/**
	 * Set equal to the shuffle height, so the shuffle buttons are square and unscaled.
	 */
	private final int mBtnShuffleWidth;
	/**
	 * Base add/remove button height in pixels before the draw-time scale: 30 dip on phones, 48 dip
	 * on big tablets, 40 dip otherwise.
	 */
	private int mBtnAddRemHeight;
	private int mBtnShuffleHeight;
	/**
	 * Unscaled button width: 200 dip for the plain label, 230 dip when a price suffix is appended.
	 */
	private final int mBtnAddRemWidth;
	/**
	 * Child indices passed to selectDrawable on the button containers to show the enabled,
	 * disabled or pressed look.
	 */
	private static final int BTN_ENABLED = 0;
	private static final int BTN_DISABLED = 1;
	private static final int BTN_PRESSED = 2;

	/**
	 * Bounds of these containers are rewritten on every draw and are returned directly as the
	 * touch hit rectangles.
	 */
	private DrawableContainer mBtnAddPages;
	private DrawableContainer mBtnRemovePages;
	private DrawableContainer mBtnShufflePageLeft;
	private DrawableContainer mBtnShufflePageRight;
	/**
	 * One icon drawable is shared by both shuffle buttons, so its bounds are reset right before
	 * each of the two draws.
	 */
	private Drawable mShuffleIcon;

	private final ArtworkDrawerPhotobook mArtworkDrawer;
	private final BookEditor mBookEditor;

	private String mBtnRemText;
	private int mBtnAddRemTextSize;
	private String mBtnAddText;
	private Paint mBtnAddRemTextPaint;
	/**
	 * Label widths are measured once at the unscaled text size; drawing multiplies them by the
	 * current scale to center the text.
	 */
	private float mBtnRemTextWidth;
	private float mBtnAddTextWidth;

	private int mBtnAddRemTextPaddingTop;

	/**
	 * Run after every setContent and removeContent, whether the call returns normally or throws.
	 */
	private Runnable mOnContentChanged;

	private Resources mResources;

	/**
	 * Configuration switch: when true, requirement checks report no error and markAreaAsRefined
	 * only sets the refinement flag.
	 */
	private boolean mRefinementCheatActive;

	private BackgroundProvider mBackgroundProvider;

	/**
	 * The four enable flags decide the drawable state chosen in setToolMode, the grey or black
	 * label colour, and whether shuffle buttons are drawn at all.
	 */
	private boolean mBtnAddEnabled;

	private boolean mBtnRemEnabled;

	private boolean mBtnShufflePageLayoutRightEnabled;

	private boolean mBtnShufflePageLayoutLeftEnabled;


	public PEE_CewePhotobook(UIController controller, ImageController imgCtrl,
							 int viewMenuSelectedHeight,
							 float orgMinPpi, AreaHelper areaHelper,
							 BookEditor editor, SnapController snapController,
							 ImagePreviewsCallbacks imagePreviewsCallbacks,
							 ArtworkDrawerPhotobook drawer, Runnable onContentChanged) {
		super(controller, controller.getGraphicsForEngines(), imgCtrl,
				viewMenuSelectedHeight, orgMinPpi, areaHelper, snapController,
				imagePreviewsCallbacks);

		mOnContentChanged = onContentChanged;
		mResources = controller.getResources();

		// Nested ternary: smartphone 30 dip, else big tablet 48 dip, else 40 dip.
		mBtnAddRemHeight = UIProperties
				.dipToPix(UIProperties.IsScreenSmarphone() ? 30 : UIProperties
						.IsScreenTabletBig() ? 48 : 40);
		mBtnShuffleHeight = mBtnAddRemHeight;
		mBtnShuffleWidth = mBtnShuffleHeight;


		mArtworkDrawer = drawer;
		// Bounds start with zero width; the real rectangle is only assigned in the draw methods,
		// so hit rectangles are empty until the first draw.
		mBtnAddPages = (DrawableContainer) mResources
				.getDrawable(android.R.drawable.btn_default_small);
		mBtnAddPages.setBounds(0, 0, 0, mBtnAddRemHeight);
		mBtnAddPages.selectDrawable(BTN_ENABLED);

		mBtnRemovePages = (DrawableContainer) mResources
				.getDrawable(android.R.drawable.btn_default);
		mBtnRemovePages.setBounds(0, 0, 0, mBtnAddRemHeight);
		mBtnRemovePages.selectDrawable(BTN_ENABLED);

		mBtnShufflePageRight = (DrawableContainer) mResources
				.getDrawable(R.drawable.btn_blank);
		mBtnShufflePageRight.setBounds(0, 0, 0, mBtnShuffleHeight);
		mBtnShufflePageRight.selectDrawable(BTN_ENABLED);

		mBtnShufflePageLeft = (DrawableContainer) mResources
				.getDrawable(R.drawable.btn_blank);
		mBtnShufflePageLeft.setBounds(0, 0, 0, mBtnShuffleHeight);
		mBtnShufflePageLeft.selectDrawable(BTN_ENABLED);
		mShuffleIcon = mResources
				.getDrawable(R.drawable.uis_editor_btn_page_shuffle);
		mShuffleIcon.setBounds(0, 0, 0, mBtnShuffleHeight);


		mBookEditor = editor;

		// Read once at construction, so later configuration changes do not affect this engine.
		mRefinementCheatActive = controller.getCEWE()
				.getModule(CWMConfiguration.class).getPhotoworldConfiguration()
				.isRefinementFontTestEnabled();

		mBackgroundProvider = controller.getCEWE().getModule(CWMResources.class)
				.getFactory().getBackgroundProvider();

		Money money = null;

		// Fallback page step used in the labels if the article lookup throws before a real step is
		// read.
		int additionalPageStep = 8;
		// Looks up the article's page step, the add-on for that step, and the price of one add-on
		// unit; on EntityNotFoundException the price stays null and the step keeps whatever value
		// was reached.
		try {
			ArticleProvider artProvider = controller.getCEWE()
					.getModule(CWMResources.class).getFactory()
					.getArticleProvider();
			additionalPageStep = artProvider.getArticleById(editor.getDocument().getArticleIdAsInt())
					.getPageStep();
			List<AddOn> addOns = artProvider
					.getAddOnsByArticle(editor.getDocument().getArticleIdAsInt(),
							AddonCategory.getAddonPagesForPageStep(additionalPageStep));
			// Price only when an add-on exists; the first add-on and the first delivery type are
			// used.
			if (addOns.size() > 0) {
				List<DeliveryType> deliveryTypes = artProvider.getDeliveryTypes();
				DeliveryType deliveryType = deliveryTypes.get(0);
				money = artProvider.getAddonPrice(editor.getDocument().getArticleIdAsInt(),
						addOns.get(0).getId(),
						1,
						deliveryType);
			}

		} catch (EntityNotFoundException e) {
			LoggerFactory.getLogger(PEE_CewePhotobook.class)
					.warn("failed to get additional Pages price for " +
							editor.getDocument().getArticleIdAsInt());

		}

		mBtnAddRemTextSize = UIProperties.dipToPix(16);

		// Without a price the labels show just the step count; with one they get a " (+price)" or
		// " (-price)" suffix and the wider button.
		if (money == null) {
			mBtnAddRemWidth = UIProperties.dipToPix(200);
			mBtnAddText = mResources.getString(
					R.string.pb_button_add_pages_variable_count,
					additionalPageStep);
			mBtnRemText = mResources.getString(
					R.string.pb_button_remove_pages_variable_count,
					additionalPageStep);
		} else {
			mBtnAddRemWidth = UIProperties.dipToPix(230);
			String priceText = Formatter.formatMoney(controller.getContext(), money);
			mBtnAddText = mResources.getString(
					R.string.pb_button_add_pages_variable_count,
					additionalPageStep) + " (+" + priceText + ")";
			mBtnRemText = mResources.getString(
					R.string.pb_button_remove_pages_variable_count,
					additionalPageStep) + " (-" + priceText + ")";
		}

		// One paint is shared by both labels; its colour and size are overwritten on each draw.
		mBtnAddRemTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DITHER_FLAG);
		mBtnAddRemTextPaint.setFilterBitmap(true);
		mBtnAddRemTextPaint.setColor(Color.BLACK);
		mBtnAddRemTextPaint.setTextSize(mBtnAddRemTextSize);


		// Measured here at the unscaled 16 dip size, matching the centering math in
		// drawViewToolCustom.
		mBtnAddTextWidth = mBtnAddRemTextPaint.measureText(mBtnAddText);
		mBtnRemTextWidth = mBtnAddRemTextPaint.measureText(mBtnRemText);

		mBtnAddRemTextPaddingTop = UIProperties.dipToPix(4);

	}

	@Override
	protected boolean drawViewToolCustom(Canvas c, boolean isLeftPage) {
		float percentLeft = (float) getProjectGroupId().getLogicalPageNumber()
				/ (float) mBookEditor.getLastDoublePage()
				.getLogicalPageNumber();
		int numLeft = Math.max(
				Math.round(5 * (1 - percentLeft)), 1);

		// Scale only shrinks: if the base width is wider than 40% of the scaled cut width it
		// becomes cw / width, e.g. cut width 500, matrix scale 1, button 230 px gives cw 200 and
		// scale about 0.87; otherwise it stays 1.
		float scale = 1f;
		RuntimeContext.Screen screen = RuntimeContext.getInstance().getScreens().get(0);
		RectF rc = getFullRectCut();
		float cw = rc.width() * 0.4f * mViewMatrixS;
		if (mBtnAddRemWidth > cw) {
			scale = cw / mBtnAddRemWidth;
		}

		// Shuffle buttons are drawn before the visibility check, so they appear on every double
		// page, while add/remove appear only on the last one.
		drawShuffleButtons(c, rc, mViewMatrixS);

		if (isPageButtonsVisible() == false)
			return super.drawViewToolCustom(c, isLeftPage);

		// Centers the button on the point 75% across the scaled cut width, offset by rc.left; the
		// remove button's bottom edge sits at 75% of the scaled height.
		int buttonX = (int) (rc.left + (rc.width() * 0.75f * mViewMatrixS)
				- (mBtnAddRemWidth / 2 * scale));
		int buttonY = (int) ((rc.height() * 0.75 * mViewMatrixS) - (mBtnAddRemHeight * scale));

		mBtnRemovePages.setBounds(buttonX, buttonY,
				(int) (buttonX + (mBtnAddRemWidth * scale)),
				(int) (buttonY + (mBtnAddRemHeight * scale)));
		mBtnRemovePages.draw(c);

		// The two text-size halves cancel, so the baseline is buttonY + (height/2 + top padding) *
		// scale; e.g. height 40, padding 4 and scale 1 put it 24 px below the button top.
		int textY = (int) (buttonY + ((mBtnAddRemHeight / 2)
				- mBtnAddRemTextSize / 2 + mBtnAddRemTextSize / 2
				+ mBtnAddRemTextPaddingTop) * scale);

		// setFlags replaces all flags, which is why anti-aliasing is enabled again on the next
		// line; the size is reset because the shared paint keeps the last scaled value.
		mBtnAddRemTextPaint.setFlags(Paint.LINEAR_TEXT_FLAG);
		mBtnAddRemTextPaint.setAntiAlias(true);
		mBtnAddRemTextPaint.setTextSize(mBtnAddRemTextSize * scale);

		// Disabled buttons get a grey label; the container's own look is chosen separately in
		// setToolMode.
		mBtnAddRemTextPaint.setColor(mBtnRemEnabled ? Color.BLACK : 0xFFAAAAAA);
		int textX = (int) (buttonX
				+ (((mBtnAddRemWidth / 2) - mBtnRemTextWidth / 2) * scale));
		c.drawText(mBtnRemText, textX, textY, mBtnAddRemTextPaint);

		// The add button is stacked below the remove button by one scaled height plus the UI
		// margin.
		buttonY += ((mBtnAddRemHeight + UIProperties.GetMargin()) * scale);
		mBtnAddPages.setBounds(buttonX, buttonY,
				(int) (buttonX + (mBtnAddRemWidth * scale)),
				(int) (buttonY + (mBtnAddRemHeight * scale)));
		mBtnAddPages.draw(c);

		mBtnAddRemTextPaint.setColor(mBtnAddEnabled ? Color.BLACK : 0xFFAAAAAA);
		textY = (int) (buttonY + ((mBtnAddRemHeight / 2) - mBtnAddRemTextSize
				/ 2 + mBtnAddRemTextSize / 2 + mBtnAddRemTextPaddingTop) * scale);
		textX = (int) (buttonX + (((mBtnAddRemWidth / 2) - mBtnAddTextWidth / 2) * scale));
		c.drawText(mBtnAddText, textX, textY, mBtnAddRemTextPaint);

		return super.drawViewToolCustom(c, isLeftPage);
	}

	/**
	 * The right button sits just past the scaled cut width plus the drawer's right padding, and
	 * the left one sits a button width before rc.left minus the left padding; both are
	 * bottom-aligned to the scaled height and pushed down by the padding, and a disabled button is
	 * neither drawn nor repositioned.
	 */
	private void drawShuffleButtons(Canvas c, RectF rc, float mViewMatrixS) {
		int padding = UIProperties.dipToPix(4);


		int buttonX = (int) (rc.width() * mViewMatrixS + 0 + (mArtworkDrawer.getPaddingRight() * mViewMatrixS));
		int buttonY = (int) ((rc.height() * mViewMatrixS) - mBtnShuffleHeight + padding);
		if (mBtnShufflePageLayoutRightEnabled) {
			mBtnShufflePageRight.setBounds(buttonX, buttonY, buttonX + mBtnShuffleWidth, buttonY + mBtnShuffleHeight);
			mBtnShufflePageRight.draw(c);
			// The icon is inset by 1.5 × padding on each side, e.g. a 4 px padding on a 40 px
			// button leaves a 28 px icon.
			mShuffleIcon.setBounds((int) (buttonX + (padding * 1.5f)), (int) (buttonY + (padding * 1.5f)),
					(int) (buttonX + mBtnShuffleWidth - (padding * 1.5f)), (int) (buttonY + mBtnShuffleHeight - (padding * 1.5f)));
			mShuffleIcon.draw(c);
		}

		buttonX = (int) (rc.left * mViewMatrixS - 0 - mBtnShuffleWidth - (mArtworkDrawer.getPaddingLeft() * mViewMatrixS));
		buttonY = (int) ((rc.height() * mViewMatrixS) - mBtnShuffleHeight + padding);
		if (mBtnShufflePageLayoutLeftEnabled) {
			mBtnShufflePageLeft.setBounds(buttonX, buttonY, buttonX + mBtnShuffleWidth, buttonY + mBtnShuffleHeight);
			mBtnShufflePageLeft.draw(c);
			mShuffleIcon.setBounds((int) (buttonX + (padding * 1.5f)), (int) (buttonY + (padding * 1.5f)),
					(int) (buttonX + mBtnShuffleWidth - (padding * 1.5f)), (int) (buttonY + mBtnShuffleHeight - (padding * 1.5f)));
			mShuffleIcon.draw(c);


		}
	}

	@Override
	public void moveQRAreaIfNeeded(Area qrArea) {
		super.moveQRAreaIfNeeded(qrArea);
		// The spine is taken as rc.right / 2; the corner array interleaves x and y, and the loop
		// reads only the x values.
		RectF rc = getFullRectCut();
		//check if QR-Code fits on page
		float[] points = {qrArea.getLeft(), qrArea.getTop(),
				qrArea.getLeft()
						+ qrArea.getWidth(), qrArea.getTop(),
				qrArea.getLeft(), qrArea.getTop()
				+ qrArea.getHeight(),
				qrArea.getLeft()
						+ qrArea.getWidth(),
				qrArea.getTop()
						+ qrArea.getHeight(),};

		boolean left = false;
		boolean right = false;
		// A corner exactly on the spine sets neither flag, so an area touching the spine from one
		// side is left alone.
		for (int i = 0; i < points.length; i = i + 2) {
			if (points[i] < rc.right / 2) {
				left = true;
			} else if (points[i] > rc.right / 2) {
				right = true;
			}
		}

		// Corners on both sides mean the area straddles the spine, so it is moved one unit right
		// of it, e.g. rc.right 1000, left 450 and width 100 give left 501; the width is unchanged.
		if (left && right) {
			qrArea.setLeft((rc.right / 2) + 1);
		}
	}

	@Override
	public Rect getViewHitRectBtnAddPages() {
		// Reflects the position from the last draw, not the current layout.
		return mBtnAddPages.getBounds();
	}

	@Override
	public Rect getViewHitRectBtnRemPages() {
		return mBtnRemovePages.getBounds();
	}

	@Override
	public Rect getViewHitRectBtnShufflePageLayoutRight() {
		return mBtnShufflePageRight.getBounds();
	}


	@Override
	public Rect getViewHitRectBtnShufflePageLayoutLeft() {
		return mBtnShufflePageLeft.getBounds();
	}

	/**
	 * Group id of the last double page; compared by reference in isPageButtonsVisible.
	 */
	private GroupId mGrpIdLastPage;

	public void setLastPageGrpId(GroupId grpId) {
		this.mGrpIdLastPage = grpId;
	}

	/**
	 * Set the toolMode.
	 *
	 * @param toolMode Current toolMode.
	 */
	@Override
	public void setToolMode(PTE_CewePhotobook.ToolModePhotobook toolMode) {
		// A null mode leaves every drawable state as it is.
		if (toolMode == null)
			return;

		// In each mode the matching button shows pressed regardless of its enable flag, and the
		// others show enabled or disabled from their flags.
		switch (toolMode) {
			case NONE:
				//No button shown pressed; buttons that aren't enabled are shown grayed out
				mBtnRemovePages.selectDrawable(mBtnRemEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnAddPages.selectDrawable(mBtnAddEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageRight.selectDrawable(mBtnShufflePageLayoutRightEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageLeft.selectDrawable(mBtnShufflePageLayoutLeftEnabled ? BTN_ENABLED : BTN_DISABLED);
				break;
			case ADD_PAGES:
				mBtnRemovePages.selectDrawable(mBtnRemEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageRight.selectDrawable(mBtnShufflePageLayoutRightEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageLeft.selectDrawable(mBtnShufflePageLayoutLeftEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnAddPages.selectDrawable(BTN_PRESSED);
				break;
			case REM_PAGES:
				mBtnAddPages.selectDrawable(mBtnAddEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageRight.selectDrawable(mBtnShufflePageLayoutRightEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageLeft.selectDrawable(mBtnShufflePageLayoutLeftEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnRemovePages.selectDrawable(BTN_PRESSED);
				break;
			case SHUFFLE_PAGE_LAYOUT_RIGHT:
				mBtnRemovePages.selectDrawable(mBtnRemEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnAddPages.selectDrawable(mBtnAddEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageLeft.selectDrawable(mBtnShufflePageLayoutLeftEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageRight.selectDrawable(BTN_PRESSED);
				break;
			case SHUFFLE_PAGE_LAYOUT_LEFT:
				mBtnRemovePages.selectDrawable(mBtnRemEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnAddPages.selectDrawable(mBtnAddEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageRight.selectDrawable(mBtnShufflePageLayoutRightEnabled ? BTN_ENABLED : BTN_DISABLED);
				mBtnShufflePageLeft.selectDrawable(BTN_PRESSED);
				break;
		}

	}

	@Override
	public boolean isPageButtonsVisible() {
		// Reference comparison of group ids, so the page buttons only show when the current id is
		// the same object passed to setLastPageGrpId.
		return mPrjGroupId == mGrpIdLastPage;
	}

	@Override
	public boolean isButtonRemoveEnabled() {
		return mBtnRemEnabled;

	}

	@Override
	public boolean isButtonAddEnabled() {
		return mBtnAddEnabled;
	}

	@Override
	public boolean isButtonShufflePageLayoutRightEnabled() {
		return mBtnShufflePageLayoutRightEnabled;

	}

	@Override
	public boolean isButtonShufflePageLayoutLeftEnabled() {
		return mBtnShufflePageLayoutLeftEnabled;
	}

	/**
	 * Each setter refreshes all four drawables through setToolMode(NONE), which also clears any
	 * pressed look.
	 */
	public void setBtnRemEnabled(boolean btnRemEnabled) {
		mBtnRemEnabled = btnRemEnabled;
		setToolMode(PTE_CewePhotobook.ToolModePhotobook.NONE);
	}

	public void setBtnAddEnabled(boolean btnAddEnabled) {
		mBtnAddEnabled = btnAddEnabled;
		setToolMode(PTE_CewePhotobook.ToolModePhotobook.NONE);
	}

	/**
	 * isLeftPage selects which side's shuffle flag changes.
	 */
	public void setBtnShufflePageLayoutEnabled(boolean isLeftPage, boolean enabled) {
		if (isLeftPage) {
			mBtnShufflePageLayoutLeftEnabled = enabled;
		} else {
			mBtnShufflePageLayoutRightEnabled = enabled;
		}
		setToolMode(PTE_CewePhotobook.ToolModePhotobook.NONE);
	}

	@Override
	protected String getCurrentBackgroundId(RectF planeCutRect) {
		// The page is right only when the plane's center lies strictly right of the full cut's
		// center; a tie counts as left.
		final boolean isRightPage = (planeCutRect.centerX() > getFullRectCut().centerX());
		if (isRightPage)
			return mBookEditor.getRightBackgroundAreaId(getProjectGroupId());
		return mBookEditor.getLeftBackgroundAreaId(getProjectGroupId());
	}

	@Override
	protected ListenableFuture<List<String>> setBackground(
			final Object background, final RectF plane) {
		// Runs on a GCD task; the background must be an IBackground, and the cover uses its own
		// setter whatever the plane, while other groups choose left or right by center position.
		return GCD.submit("setBackground", new Callable<List<String>>() {
			@Override
			public List<String> call() throws Exception {
				Id backgroundId = ((AbsAdapterBackgrounds.IBackground) background).getUri();
				if (mPrjGroupId == GroupId.Cover) {
					return mBookEditor
							.setProductionBackgroundCover(backgroundId);
				} else {
					boolean isRightPage = (plane.centerX() > getFullRectCut().centerX());
					if (isRightPage) {
						return mBookEditor.setProductionBackgroundRight(mPrjGroupId,
								backgroundId);
					} else {
						return mBookEditor.setProductionBackgroundLeft(mPrjGroupId,
								backgroundId);
					}
				}
			}
		});
	}

	@Override
	protected boolean isAreaInPlane(Area area, RectF baseRect) {
		return BookEditor.isAreaInMarkedPlane(area, baseRect);
	}

	@Override
	protected void setAreaPropertiesForNewArea(Area area) {
		// Book-editor failures are only logged or printed, so the new area keeps its base
		// properties.
		super.setAreaPropertiesForNewArea(area);
		try {
			mBookEditor.setAreaProperties(area, null, null);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ApplicationException e) {
			Log.e(getClass(), "Failed to set area properties", e);
		}
	}

	@Override
	protected void setAreaPropertiesAfterSetTemplate(String[] ids) {
		super.setAreaPropertiesAfterSetTemplate(ids);
		try {
			// After a template is applied, empty areas of the current group get their properties;
			// errors are printed and swallowed.
			mBookEditor.applyPropertiesToEmptyAreas(getProjectGroupId());
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSetTemplate(String[] ids) {
		super.onSetTemplate(ids);
	}

	@Override
	public boolean setContent(final Object content, Vec2f viewPos, final IProjectEditEngine.OnSetContentListener done) {
		// The finally block runs the content-changed callback on every exit, including early
		// returns and exceptions.
		try {
			boolean status = false;
			List<ToApply> toApply = null;
			// Templates and backgrounds with a chosen section are collected into targets; only
			// non-empty page halves are included, so the list may end up empty.
			if ((content instanceof Template || content instanceof AbsAdapterBackgrounds.IBackground)
					&& mSetContentSection != null) {
				switch (mSetContentSection) {
					// The cover is skipped; each other group adds its left half, then its right
					// half, e.g. three fully filled double pages give six targets.
					case APPLY_TO_ALL_PAGES:
						toApply = new LinkedList<>();
						for (Group g : ((ProjectDocument) mProject.getModel().get()).getGroups()) {
							if (g.getId().equals(GroupId.Cover))
								continue;

							if (!mBookEditor.isLeftPageEmpty(g.getId())) {
								toApply.add(new ToApply(g.getId(), PlaneType.LeftPageCut));
							}
							if (!mBookEditor.isRightPageEmpty(g.getId())) {
								toApply.add(new ToApply(g.getId(), PlaneType.RightPageCut));
							}
						}
						break;
					case APPLY_TO_LEFT_PAGE:
						toApply = new LinkedList<>();
						if (!mBookEditor.isLeftPageEmpty(getProjectGroupId())) {
							toApply.add(new ToApply(getProjectGroupId(), PlaneType.LeftPageCut));
						}
						break;
					case APPLY_TO_RIGHT_PAGE:
						toApply = new LinkedList<>();
						if (!mBookEditor.isRightPageEmpty(getProjectGroupId())) {
							toApply.add(new ToApply(getProjectGroupId(), PlaneType.RightPageCut));
						}
						break;
					case APPLY_TO_CURRENT_PAGE:
						toApply = new LinkedList<>();
						if (!mBookEditor.isLeftPageEmpty(getProjectGroupId())) {
							toApply.add(new ToApply(getProjectGroupId(), PlaneType.LeftPageCut));
						}
						if (!mBookEditor.isRightPageEmpty(getProjectGroupId())) {
							toApply.add(new ToApply(getProjectGroupId(), PlaneType.RightPageCut));
						}
						break;
					// The exception leaves through the finally block without clearing
					// mSetContentSection.
					default:
						throw new NotYetImplementedException("Unknown dropsection!");
				}
			} else if (content instanceof Text) {
				// With no marked area a new text area is created at viewPos and styled; with a
				// marked area only its style changes.
				if (mObjMarked == null) {
					AreaHtml newObj = createAreaHtml(viewPos);
					boolean ret = setDesignStyleTextProperties(newObj.getArea(), (Text) content, done);
					ProjectDocumentBook ppm = (ProjectDocumentBook) getData();

					// Auto-refinement runs only when the document already has a refinement type.
					if (UtilProject.getRefinementType(ppm) != RefinementType.NONE) {
						if (autoRefineArea(ppm, newObj)) {
							markAreaAsRefined(newObj.getArea(), UtilProject.getRefinementType(ppm));
						}
					}

					return ret;
				} else {
					return setDesignStyleTextProperties(mObjMarked, (Text) content, done);
				}
			} else if (content instanceof RefinementData) {
				RefinementData refData = (RefinementData) content;
				// A nonzero add-on id turns refinement on; an id of 0 with a refined marked HTML
				// area turns it off.
				if (refData.getAddOnId() != 0) {
					// Activate TextRefinement
					int error = areaRefinementRequirements(mObjMarked);
					// Only errors made up of fixable codes (font, size, emoji) go ahead; any other
					// code shows a toast on the main thread and sets nothing.
					if (error != 0 && !RefinementErrorsAndInfos.ErrorCode.containsOnlyThisErrorCodes(error,
							RefinementErrorsAndInfos.ErrorCode.FontNotOnWhitelist,
							RefinementErrorsAndInfos.ErrorCode.TextSizeTooSmall, RefinementErrorsAndInfos.ErrorCode.TextContainsEmoji)) {
						//Don't try to set anything if the text doesn't conform to the requirements
						main.runLater(() -> Toast.makeText(mController.getContext(),
								RefinementErrorsAndInfos.getErrorText(mController.getContext(), error), Toast.LENGTH_LONG).show());
						return false;
					} else {
						// Emptiness is read before markAreaAsRefined may rewrite the text, and the
						// adjustment toast only shows when fixes were needed on non-empty text.
						boolean empty = mObjMarked.getAbstraction(AreaHtml.class).isEmpty();
						markAreaAsRefined(mObjMarked, refData.getRefinementType());
						mBookEditor.setRefinement(refData.getRefinementType(),
								refData.getAddOnId());
						if (error != 0 && !empty) {
							main.runLater(() -> Toast.makeText(mController.getContext(),
									RefinementErrorsAndInfos.getAdjustmentText(mController.getContext(), error), Toast.LENGTH_LONG).show());
						}
					}
					if (done != null) {
						done.onSetContent(Optional.<String>none(), HistoryAction.SET_CONTENT);
					}
					return true;
				} else if (mObjMarked != null
						&& mObjMarked.getType() == AreaType.Html
						&& mObjMarked.getAbstraction(AreaHtml.class)
						.isRefinementEnabled()) {
					// Deactivate TextRefinement
					mObjMarked.getAbstraction(AreaHtml.class).setRefinementEnabled(false);
					// A minimum auto text size of 0 matches the value markAreaAsRefined uses for
					// RefinementType.NONE.
					mObjMarked.getAbstraction(AreaHtml.class).setMinAutoTextSize(0);
					mBookEditor.setRefinement(refData.getRefinementType(), refData.getAddOnId());
					if (done != null) {
						done.onSetContent(Optional.<String>none(), HistoryAction.SET_CONTENT);
					}
					return true;
				} else {
					return false;
				}
			}


			// Cleared here so the next drop without a chosen section takes the super path; text
			// and refinement content returned earlier and never reach this point.
			mSetContentSection = null;

			if (toApply == null) {
				return super.setContent(content, viewPos, done);
			} else {
				Future<Boolean> call = null;
				if (content instanceof Template) {
					final Template template = (Template) content;
					if (mListenerOnTemplate != null) {
						mListenerOnTemplate.onTemplate(template);
					}
					// The template is laid out into each target plane's inset rectangle, and
					// onSetTemplate then fills empty areas.
					call = applyToEach(apply -> {

						RectF inset = ((ProjectDocument) mProject.getModel().get()).getPlane(
								apply.group, apply.plane).getInset().asRectF();
						String[] ret1 = setLayout(template, inset);
						onSetTemplate(ret1);
						return true;
					}, toApply);
					status = true;
				} else if (content instanceof AbsAdapterBackgrounds.IBackground) {
					final AbsAdapterBackgrounds.IBackground background = (AbsAdapterBackgrounds.IBackground) content;
					// Cover targets use the cover background; other targets pick left or right by
					// their plane type.
					call = applyToEach(apply -> {
						if (apply.group == GroupId.Cover) {
							mBookEditor.setProductionBackgroundCover(background.getUri());
						} else {
							if (apply.plane == PlaneType.LeftPageCut) {
								mBookEditor.setProductionBackgroundLeft(apply.group, background.getUri());
							}
							if (apply.plane == PlaneType.RightPageCut) {
								mBookEditor.setProductionBackgroundRight(apply.group, background.getUri());
							}
						}

						return true;
					}, toApply);
					status = true;
				}

				// Runs the work through the future manager, which cannot be cancelled and shows
				// progress at once; the return value below is sent before the work finishes.
				if (call != null) {
					final List<ToApply> finalToApply = toApply;
					DefaultFutureManager.getInstance(mController.getContext())
							.prepare(call).setCancelable(false).setProgressDelay(0).attach()
							.addCallback(new FutureCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean s) {
									if (content instanceof Template && mListenerOnTemplate != null) {
										mListenerOnTemplate.onTemplateSet(((Template) content));
									}
									mController.post(() -> dispatchOnDirtyObjectsAll());
									// More than two targets are recorded as one multi-background
									// change, e.g. APPLY_TO_CURRENT_PAGE with both halves filled
									// gives two targets and SET_CONTENT.
									if (finalToApply.size() > 2) {
										if (done != null) {
											done.onSetContent(Optional.<String>none(), HistoryAction.MULTIPLE_BACKGROUNDS_CHANGED);
										}
									} else {
										if (done != null) {
											done.onSetContent(Optional.<String>none(), HistoryAction.SET_CONTENT);
										}
									}
									// Previews are invalidated once per target, so a group with
									// both halves changed is invalidated twice.
									for (ToApply a : finalToApply) {
										onPreviewInvalidated(a.group);
									}

								}

								@Override
								public void onFailure(Throwable t) {
									if (content instanceof Template && mListenerOnTemplate != null) {
										mListenerOnTemplate.onTemplateSet(((Template) content));
									}
									mController.post(() -> dispatchOnDirtyObjectsAll());
									if (done != null) {
										done.onSetContent(Optional.<String>none(), HistoryAction.SET_CONTENT);
									}
								}
							});

				}

				return status;

			}
		} finally {
			mOnContentChanged.run();
		}
	}

	@Override
	protected boolean setContent(Area area, Object content,
								 IProjectEditEngine.OnSetContentListener runDone) {
		// Text content gets design-style rules; anything else goes to the base class, and the
		// content-changed callback still runs.
		try {
			if (content instanceof Text) {
				return setDesignStyleTextProperties(area, ((Text) content), runDone);
			} else {
				return super.setContent(area, content, runDone);
			}
		} finally {
			mOnContentChanged.run();
		}
	}

	/**
	 * Styles the area passed in (the parameter hides the field), marks all objects dirty and
	 * reports the area id; it returns true.
	 */
	protected boolean setDesignStyleTextProperties(Area mObjMarked, Text textContent, IProjectEditEngine.OnSetContentListener onSetContentListener) {
		AreaHtml textProperties = mObjMarked.getAbstraction(AreaHtml.class);
		AreaProperties.applyTextRule(textProperties, textContent);
		dispatchOnDirtyObjectsAll();
		if (onSetContentListener != null) {
			onSetContentListener.onSetContent(Optional.some(mObjMarked.getId()), HistoryAction.SET_CONTENT);
		}
		return true;
	}

	protected boolean autoRefineArea(ProjectDocumentBook ppm, AreaHtml area) {
		// Refines automatically only while no cover text area is refined yet.
		return !hasRefinedArea(ppm) && areaQualifiesForRefinement(area.getArea());
	}

	protected boolean hasRefinedArea(ProjectDocumentBook ppm) {
		// Only the cover group is scanned, and only HTML areas count.
		for (Area pArea : ppm.getGroup(GroupId.Cover).getSortedAreas()) {
			if (pArea.getType() == AreaType.Html) {
				if (pArea.getAbstraction(AreaHtml.class).isRefinementEnabled()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String removeContent() {
		try {
			// The finally block lets the content-changed callback run even when removal throws.
			return super.removeContent();
		} finally {
			mOnContentChanged.run();
		}
	}

	@Override
	public void markAreaAsRefined(Area area, RefinementType refType) {

		// In test mode the flag is set directly, skipping the text fixes and the one-area-on-cover
		// reset below.
		if (mRefinementCheatActive && area.hasAbstraction(AreaRefinement.class)) {
			area.getAbstraction(AreaRefinement.class).setRefinementEnabled(true);
			return;
		}

		if (area.getType() == AreaType.Html) {
			AreaHtml html = area.getAbstraction(AreaHtml.class);
			int req = areaRefinementTextRequirements(html);

			// req is the product of failed-check codes and 1 means none failed; a check is treated
			// as failed when its code divides req, and only that problem is fixed.
			if (req != 1) {
				IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(html);
				if (req % RefinementErrorsAndInfos.ErrorCode.FontNotOnWhitelist.getCode() == 0) {
					// Font is set to the first typeface of the design-style title font family.
					editor.setFont(AndroidGraphics.getInstance().getFontManager()
							.getFontFamily(getTitleFont()).getTypefaces().get(0));
				}
				if (req % RefinementErrorsAndInfos.ErrorCode.TextSizeTooSmall.getCode() == 0) {
					editor.setTextSize(20, Unit.POINT);
				}
				if (req % RefinementErrorsAndInfos.ErrorCode.TextContainsEmoji.getCode() == 0) {
					editor.setText(UtilEmojiCleaner.withoutEmojis(editor.getText()));
				}
				editor.invalidate();
			}

			// Refined text gets a minimum auto size of 20; NONE resets it to 0 and also clears
			// refinement on the book.
			html.setMinAutoTextSize(refType == RefinementType.NONE ? 0 : 20);
			if (refType == RefinementType.NONE) {
				mBookEditor.setRefinement(RefinementType.NONE, 0);
			}
		}

		// On the cover, only the given area keeps refinement enabled
		for (Group grp : area.getParentDocument().getGroups()) {
			if (!grp.getId().equals(GroupId.Cover)) {
				continue;
			}
			for (Area a : grp.getSortedAreas()) {
				if (a.getType() == AreaType.Html) {
					a.getAbstraction(AreaHtml.class).setRefinementEnabled(
							a.equals(area)
									&& refType != RefinementType.NONE
					);
				}
			}
		}
	}


	@Override
	public int areaRefinementRequirements(Area area) {
		// No area yields the drag-and-drop hint code, not 0, so callers treat it as an error.
		if (area == null) {
			return RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.DragNDropHint);
		}

		if (mRefinementCheatActive) {
			return 0;
		}

		// Failed checks multiply their codes into err, and a product of 1 is reported as 0; e.g. a
		// cover HTML area with small text and a foreign font returns TextSizeTooSmall ×
		// FontNotOnWhitelist.
		int err = 1;
		if (!area.getParentGroup().getId().equals(GroupId.Cover)) {
			err = err * RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.NotOnCover);
		}
		if (area.getType() != AreaType.Html) {
			err = err * RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.WrongAreaType);
		}
		err = err * areaRefinementTextRequirements(area.getAbstraction(AreaHtml.class));

		if (err == 1) {
			return 0;
		}

		return err;
	}

	/**
	 * Unlike areaRefinementRequirements, this returns 1, not 0, when every check passes;
	 * markAreaAsRefined relies on that.
	 */
	public int areaRefinementTextRequirements(AreaHtml area) {
		int err = 1;
		// Check text size
		IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(area);
		float size = editor.getTextSize(Unit.POINT);
		// The minimum is an integer resource compared against the text size in points.
		float minSize = mResources.getInteger(R.integer.refinement_min_size);

		if (size < minSize) {
			err = err * RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.TextSizeTooSmall);

		}
		List<String> fontList = editor.getFontFamilies();

		if (!fontOnWhitelist(fontList)) {
			err = err
					* RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.FontNotOnWhitelist);
		}

		err = err * areaRefinementTextContentRequirements(area);

		return err;
	}

	public int areaRefinementTextContentRequirements(AreaHtml area) {
		// Returns the emoji code when the text contains emojis, otherwise 1.
		int err = 1;
		IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(area);
		String text = editor.getText();

		if (UtilEmojiCleaner.hasEmojis(text)) {
			err = err * RefinementErrorsAndInfos.getCode(RefinementErrorsAndInfos.ErrorCode.TextContainsEmoji);
		}

		return err;
	}

	private boolean fontOnWhitelist(List<String> fontList) {
		// The whitelist is the resource array plus the design style's title font; the check needs
		// every font family in the text to match an entry exactly, so text with no font families
		// passes.
		List<String> whitelist = new ArrayList<>(Arrays.asList(mResources.getStringArray(R.array.refinement_whitelist)));
		whitelist.add(getTitleFont());
		return whitelist.containsAll(fontList);
	}

	@Override
	public String getTitleFont() {
		try {
			// The "default" ruleset is used; its "title" text rule wins, then "headline", then the
			// first rule the collection returns.
			Rulesets ruleSets = mBookEditor.getDesignStyle().getRulesets();
			if (ruleSets.getRulesets().isEmpty()) {
				return null;
			}
			Ruleset rule = ruleSets.getRuleset("default");
			if (rule == null) {
				return null;
			}
			Text title = rule.getTexts().getText("title");
			if (title == null) {
				title = rule.getTexts().getText("headline");
			}
			if (title == null) {
				title = (Text) rule.getTexts().getTexts().toArray()[0]; //fall back to the first text rule
			}
			return title.getFont();
		} catch (InterruptedException e) {
			LoggerFactory.getLogger(PEE_CewePhotobook.class)
					.warn("Couldn't fetch title-font from designstyle to add to refinement-whitelist");
			return null;
		}
	}

	@Override
	public TextStyle getTemplateFontConfig() {
		// No template font configuration is supplied for photobooks.
		return null;
	}

}
