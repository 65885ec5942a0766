/*
 * Drives a photobook assistant title screen with a title field, a bottom bar showing the price,
 * and a scrollable row of refinement tiles. initRefinementView first runs updateView, which syncs
 * the title text and starts a background price lookup. It then, on an async worker, sizes the book
 * preview from the cover bounds and adds one tile per available refinement on the main thread.
 * Picking a tile writes its id, type and the current title into the shared InfoAssistent and
 * reruns updateView. The tile row and divider are hidden while isKeyboardShown reports true, and a
 * layout listener shows them again once the keyboard closes.
 */
package de.brilaro.cewe.applib_book.assistent.photobook;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.ViewProjectTitle;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.ViewRefinementSelectionTile;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilEmojiCleaner;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.refinement.UtilTextViewRefinementKt;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

import std.RefObject;

public class ViewProjectTitlePB extends ViewProjectTitle {

	private LinearLayout mRefinementLayout;
	private ArrayList<ViewRefinementSelectionTile> mRefinementSelectionTiles;
	private View mRefinementsScrollView;
	private ViewButtonNavigationBottomBar mBottomBar;
	private View   mDividerView;
	/**
	 * Passed by reference to the emoji-deleting text watcher, so later set() calls switch its
	 * behaviour without registering it again.
	 */
	private RefObject<Boolean> mEmojiDeletionEnabled;
	private ViewThreads priceUpdater = new ViewThreads(this);
	/**
	 * First is the title after emoji removal, second is the original title with emojis; the
	 * original is restored only if the title still equals the stripped form.
	 */
	private Pair<String, String> mTextWithEmojiBackup;

	public ViewProjectTitlePB(Context context) {
		this(context, null);
	}

	public ViewProjectTitlePB(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewProjectTitlePB(Context context, AttributeSet attrs,
			int defStyleAttr) {
		this(context, attrs, defStyleAttr, de.brilaro.cewe.applib.core.R.style.MaskedFrameLayoutDefaultStyle);
	}

	public ViewProjectTitlePB(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// Inflates into this view itself, so every findViewById below depends on this call coming
		// first.
		inflate(getContext(), R.layout.photobook_assist_titlescreen, this);
		mBottomBar=findViewById(R.id.pb_assist_title_bottombar);
		mBottomBar.hideInfoIcon();
		mBottomBar.centerInfoText(true);
		editTextTitle = findViewById(R.id.pb_assist_title_input);
		mEmojiDeletionEnabled=new RefObject<>(false);
		editTextTitle.addTextChangedListener(UtilEmojiCleaner.getEmojiDeletingTextWatcher(mEmojiDeletionEnabled));
		View mLayout=findViewById(R.id.pb_assist_title_layout);
		// Tapping anywhere on the layout focuses the title and asks for the soft keyboard;
		// runLater defers this rather than running it inside the click.
		mLayout.setOnClickListener(view->main.runLater(()->{
			editTextTitle.requestFocus();
			InputMethodManager imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editTextTitle, InputMethodManager.SHOW_IMPLICIT);
		}));
		editTextTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTextTitle.setRawInputType(InputType.TYPE_CLASS_TEXT);
		mRefinementLayout=findViewById(R.id.pb_assist_title_refinement_selection);
		mDividerView=findViewById(R.id.pb_assist_title_divider);
		mRefinementsScrollView=findViewById(R.id.pb_assist_title_scroll);
		// The placeholder hint shows only while the field is unfocused.
		editTextTitle.setOnFocusChangeListener((view, hasFocus)->{
			if (hasFocus){
				editTextTitle.setHint(null);
			}else{
				editTextTitle.setHint(R.string.as_title_project_placeholder);
			}
		});
	}

	/**
	 * Example: with a non-NONE refinement, a title such as "Hi" plus an emoji is backed up as
	 * ("Hi", original), stripped in place and a toast is shown; switching back to NONE sets the
	 * name "Hi", which matches the backup, so the emoji version is restored.
	 */
	private void updateView(InfoAssistent assistent){
		UtilTextViewRefinementKt.setRefinementType(editTextTitle, assistent.getRefinementType());
		editTextTitle.setText(assistent.getName());
		if (assistent.getRefinementType().equals(RefinementType.NONE)){
			if (mTextWithEmojiBackup!=null&&mTextWithEmojiBackup.getFirst().equals(editTextTitle.getText().toString())){
				// Inside this branch the value is always false, so the watcher is off before the
				// emoji text is written back.
				mEmojiDeletionEnabled.set(!assistent.getRefinementType().equals(RefinementType.NONE));
				editTextTitle.setText(mTextWithEmojiBackup.getSecond());
			}
		}else{
			Editable editTextTitleText=editTextTitle.getText();
			if (editTextTitleText!=null&&UtilEmojiCleaner.hasEmojis(editTextTitleText)){
				mTextWithEmojiBackup=new Pair<>(UtilEmojiCleaner.withoutEmojis(editTextTitleText),editTextTitleText.toString());
				UtilEmojiCleaner.deleteAllEmojis(editTextTitleText);
				UtilEmojiCleaner.showEmojiNotSupportedToast(getContext());
			}
		}
		// The selection is read after all text edits and reapplied at the end, once the price job
		// is queued.
		int selectionStart=editTextTitle.getSelectionStart();
		int selectionEnd=editTextTitle.getSelectionEnd();
		// Emoji deletion is on for every refinement type except NONE.
		mEmojiDeletionEnabled.set(!assistent.getRefinementType().equals(RefinementType.NONE));
		// The price is computed off the main thread from article id, total pages and refinement
		// id; the bar text, popup and its click handler are then set through priceUpdater.main.
		priceUpdater.switchThreadIgnoreInterrupt(()->{
			QuantitativePriceDetails priceDetails=UtilPhotobook.getPriceDetails(getContext(),assistent.getIdArticle(),Integer.valueOf(assistent.getNumTotalPages()),Integer.valueOf(assistent.getRefinementId()));
			priceUpdater.main(()->{
				mBottomBar.setInfoText(priceDetails.getTotalPrice());
				mBottomBar.setPopupView(priceDetails.getSimplePopupView(getContext()));
				// The popup opens the price list limited to photobooks and preselects the
				// assistant's category.
				mBottomBar.setPopupClickListener(view->{
					UIController instance=UIController.getInstance(getContext());
					ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,instance,"pricelist",Collections.singletonList(PriceListCategories.PHOTOBOOK),assistent.getCategory(),null);
				});
			});
		});
		editTextTitle.setSelection(selectionStart,selectionEnd);
	}

	/**
	 * updateView runs synchronously; cover sizing and tile creation run later through
	 * asyncViewInit, so tiles may appear after this returns.
	 */
	public void initRefinementView(InfoAssistent iA){
		updateView(iA);
		UIController.asyncViewInit(()->{
			long measureStart=PerfCtr.startMeasure();
			try {
				// Cover bounds of the single-page-cut plane for this article, read from its
				// construction manual.
				RectF coverSize=UIController.getInstance(getContext()).getCEWE().getModule(CWMResources.class).getFactory().getConstructionManualsProvider().getConstructionManualPhotobook(iA.getIdArticle()).getPPMManual().getBoundsCover(PlaneType.SinglePageCut, 26);
				PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: retrieved cover constraints",measureStart);
				int bookHeight=(int) (coverSize.bottom-coverSize.top);
				// The width is halved, so the ratio is half the cover width to its full height;
				// bounds 600 wide and 320 high give "300:320".
				int bookWidth=(int) ((coverSize.right-coverSize.left)/2f);
				String dimRatio=bookWidth+":"+bookHeight;
				ConstraintSet bookLayoutSet=new ConstraintSet();
				bookLayoutSet.clone((ConstraintLayout) findViewById(R.id.pb_assist_title_layout));
				bookLayoutSet.setDimensionRatio(R.id.pb_assist_title_book_shade_full, dimRatio);
				PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: updated cover constraints",measureStart);
				// applyTo changes views, so it is handed to the main thread.
				main.runNow(()->bookLayoutSet.applyTo((ConstraintLayout) findViewById(R.id.pb_assist_title_layout)));
			} catch (EntityNotFoundException e) {
				e.printStackTrace();
			}
			PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: get available refinements",measureStart);
			List<RefinementData> availableRefinements= UtilProductInfo.getAvailableRefinements(getContext(), iA.getIdArticle());
			PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: retrieved available refinements",measureStart);
			PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: starting tile creation for available refinements",measureStart);
			mRefinementSelectionTiles =new ArrayList<>();
			for (RefinementData availableRefinement : availableRefinements) {
				ViewRefinementSelectionTile newRefinementTile = new ViewRefinementSelectionTile(getContext());
				newRefinementTile.setRefinementData(availableRefinement);
				// Preselects the tile whose type matches the assistant's current refinement.
				newRefinementTile.setSelected(availableRefinement.getRefinementType() == iA.getRefinementType());
				// Selecting a tile deselects all others by identity, so exactly one tile stays
				// selected. The typed title is saved into iA first because updateView replaces the
				// text with iA's name.
				newRefinementTile.setOnRefinementTypeSelectedListener(()->{
					for (ViewRefinementSelectionTile refinementTile:mRefinementSelectionTiles){
						refinementTile.setSelected(refinementTile==newRefinementTile);
					}
					iA.setRefinementId(newRefinementTile.getRefinementId());
					iA.setRefinementType(newRefinementTile.getRefinementType());
					iA.setName(editTextTitle.getText().toString());
					updateView(iA);
				});
				mRefinementSelectionTiles.add(newRefinementTile);
				// Each tile is attached as soon as it is built; the visibility check follows
				// because the first tile makes hasRefinementTiles true.
				main.runNow(()->{
					mRefinementLayout.addView(newRefinementTile);
					updateRefinementViewsVisibility();
				});
				PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: added tile for refinement "+availableRefinement.getRefinementType(),measureStart);
			}
			PerfCtr.stopMeasure("ViewProjectTitlePB::initRefinementView: finished tile creation for available refinements",measureStart);
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Visibility is recomputed before every measure pass, so a keyboard change takes effect in
		// the same layout.
		updateRefinementViewsVisibility();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean hasRefinementTiles(){
		return mRefinementLayout!=null&&mRefinementSelectionTiles!=null&&mRefinementSelectionTiles.size()>0;
	}

	/**
	 * GONE when there are no tiles or the keyboard is shown, otherwise VISIBLE.
	 */
	private int suggestedRefinementsVisibility(){
		if (!hasRefinementTiles()||isKeyboardShown()){
			return View.GONE;
		}
		return View.VISIBLE;
	}

	/**
	 * Acts only when the wanted visibility differs from the scroll view's current one; the divider
	 * always follows the scroll view.
	 */
	void updateRefinementViewsVisibility(){
		if (mRefinementLayout==null){
			return;
		}
		int visibility=suggestedRefinementsVisibility();
		if (mRefinementsScrollView.getVisibility()!=visibility){
			mRefinementsScrollView.setVisibility(visibility);
			mDividerView.setVisibility(visibility);
			if (visibility==View.GONE){
				// When hiding, a listener stays registered across layouts until the keyboard looks
				// closed, then removes itself and rechecks visibility.
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r=new Rect();
						getWindowVisibleDisplayFrame(r);
						int screenHeight=getRootView().getHeight();
						int keypadHeight=screenHeight-r.bottom;
						// The keyboard counts as closed when the area below the visible frame is
						// under 15% of the root height; root 2000 with visible bottom 1800 gives
						// 200 < 300, so the tiles are shown again.
						if (keypadHeight<screenHeight*0.15){
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
							updateRefinementViewsVisibility();
						}
					}
				});
			}
		}
	}

	public ViewButtonNavigationBottomBar getBottomBar(){
		return mBottomBar;
	}

	/**
	 * Returns the first selected tile, or null before tiles are created or when none is selected.
	 */
	private ViewRefinementSelectionTile getSelectedRefinementTile(){
		if (mRefinementSelectionTiles ==null){
			return null;
		}
		return CollectionsKt.firstOrNull(mRefinementSelectionTiles, ViewRefinementSelectionTile::isSelected);
	}

	/**
	 * Falls back to NONE when no tile is selected.
	 */
	public RefinementType getSelectedRefinementType(){
		ViewRefinementSelectionTile viewRST=getSelectedRefinementTile();
		return viewRST==null? RefinementType.NONE:viewRST.getRefinementType();
	}

	/**
	 * Falls back to id 0 when no tile is selected.
	 */
	public int getSelectedRefinementId(){
		ViewRefinementSelectionTile viewRST=getSelectedRefinementTile();
		return viewRST==null? 0:viewRST.getRefinementId();
	}

}
