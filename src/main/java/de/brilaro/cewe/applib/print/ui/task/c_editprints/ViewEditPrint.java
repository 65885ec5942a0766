/*
 * Builds the print-editing screen on a background init thread in its own thread group: it inflates
 * the layout, wires the settings rows, a pager of photo editors and three bottom sheets, attaches
 * them on the main thread and then signals mLoaded. setModel and all GUI setters run their work
 * through mLoaded.then, so calls made before the build ends only take effect once the views exist.
 * setModel copies the prints and types and installs an adapter that creates a ViewImageEditor per
 * page. showPrintPosition then refreshes labels, buttons and bottom-sheet listeners for the shown
 * print. Choices made in a sheet are written into the Print and either rebuild the model at the
 * same position or just refresh the labels.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewPager2;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.util.UtilPageNavigation;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheet;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetAspectRatio;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetFormat;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetPhotoCount;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewImageEditor;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;

import java.util.ArrayList;
import java.util.List;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Main view: it organizes and displays all relevant information to control the editing of photos.
 * <p>
 * Contains a pager with photo editors and some settings to customize the current photo.
 */
@SuppressLint("ViewConstructor")
public class ViewEditPrint extends CoordinatorLayout {
	/**
	 * Passed to asyncViewInit for every build; onDetachedFromWindow interrupts the whole group.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private ThreadGroup mThreads = new ThreadGroup(ViewEditPrint.class.getName());
	/**
	 * Reset at the start of init and signalled at the end of the init thread; setModel, the
	 * setters, getPosition and touch handling all depend on it.
	 */
	TriggerCondition mLoaded = new TriggerCondition(main::runNow);

	/**
	 * These views are null until the init thread assigns them, so code that reads them must wait
	 * for mLoaded or check for null, as onLayout does.
	 */
	private ViewGroup mLayoutEditor, mLayoutNavigation, mLayoutSettingsFormat, mLayoutSettingsAspectRatio, mLayoutSettingsQuantity;
	private TextView mTextViewNavigation, mTextViewEditorFormat, mTextViewSettingsFormat, mTextViewSettingsAspectRatio, mTextViewSettingsQuantity;
	private ViewPager2 mViewPagerEditor;
	private ImageButton mButtonPrev, mButtonNext;

	private ViewBottomSheetFormat mBottomSheetFormat;
	private ViewBottomSheetAspectRatio mBottomSheetAspectRatio;
	private ViewBottomSheetPhotoCount mBottomSheetPhotoCount;
	/**
	 * Replaced with a new list on each init and filled on the main thread; dispatchTouchEvent and
	 * onLayout iterate it.
	 */
	private List<ViewBottomSheet> mBottomSheets;

	/**
	 * Null until setModel's deferred body first runs; updateModelPosition and updateModelPrints
	 * treat null as "no model yet".
	 */
	private List<Print> mModelPrints;
	private List<PrintType> mModelPrintTypes;

	private DataSourcePool mDsp;
	private ImagePreviews mImagePreviews;

	/**
	 * mInit is the latest init thread, which the next init stops; mPageThread is the size-text
	 * worker that showPrintPosition swaps for each page.
	 */
	Thread mInit, mPageThread;

	public ViewEditPrint(Context context) {
		this(context, null);
	}

	public ViewEditPrint(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewEditPrint(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * synchronized so that reading the previous mInit and storing the new one cannot interleave
	 * between two calls.
	 */
	private synchronized void init() {
		mBottomSheets = new ArrayList<>();

		// Reset before the views are removed, so touch handling and queued setters stop using the
		// old views until the new build signals.
		mLoaded.reset();
		removeAllViews();
		final Thread oldInit = mInit;
		mInit = UIController.asyncViewInit(mThreads, () -> {
			try {
				// Stops the previous build first so two builds never add layouts to this view; if
				// this thread is interrupted meanwhile it ends without signalling, and queued work
				// stays pending.
				Interrupt.killThread(oldInit);
			} catch (InterruptedException e) {
				return; // interrupted
			}

			// Inflated without a parent here and attached later inside main.runNow, because
			// children must be added to this view on the main thread.
			ViewGroup viewEditPrint = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.edit_print, null);

			// Editor
			mLayoutEditor = viewEditPrint.findViewById(R.id.editor);
			mTextViewEditorFormat = viewEditPrint.findViewById(R.id.editor_format_value);

			// Navigation
			mLayoutNavigation = viewEditPrint.findViewById(R.id.photo_navigation);
			mTextViewNavigation = viewEditPrint.findViewById(R.id.photo_navigation_text);
			mButtonPrev = viewEditPrint.findViewById(R.id.photo_navigation_prev);
			mButtonNext = viewEditPrint.findViewById(R.id.photo_navigation_next);

			// Settings: Format
			mLayoutSettingsFormat = viewEditPrint.findViewById(R.id.settings_format);
			mTextViewSettingsFormat = viewEditPrint.findViewById(R.id.settings_format_value);

			// Settings: AspectRatio
			mLayoutSettingsAspectRatio = viewEditPrint.findViewById(R.id.settings_aspect_ratio);
			mTextViewSettingsAspectRatio = viewEditPrint.findViewById(R.id.settings_aspect_ratio_value);

			// Settings: Quantity
			mLayoutSettingsQuantity = viewEditPrint.findViewById(R.id.settings_quantity);
			mTextViewSettingsQuantity = viewEditPrint.findViewById(R.id.settings_quantity_value);


			// Bottom Sheets
			// Bottom Sheet: Format
			mBottomSheetFormat = new ViewBottomSheetFormat(new ContextThemeWrapper(getContext(), R.style.PhotoPrintBottomSheetDark));
			// Each settings row toggles only its own sheet; all three sheets use the same dark
			// theme wrapper.
			mLayoutSettingsFormat.setOnClickListener((v) -> {
				mBottomSheetFormat.toggleBottomSheet();
			});
			// Bottom Sheet: AspectRatio
			mBottomSheetAspectRatio = new ViewBottomSheetAspectRatio(new ContextThemeWrapper(getContext(), R.style.PhotoPrintBottomSheetDark));
			mLayoutSettingsAspectRatio.setOnClickListener((v) -> {
				mBottomSheetAspectRatio.toggleBottomSheet();
			});
			// Bottom Sheet: PhotoCount
			mBottomSheetPhotoCount = new ViewBottomSheetPhotoCount(new ContextThemeWrapper(getContext(), R.style.PhotoPrintBottomSheetDark));
			mLayoutSettingsQuantity.setOnClickListener((v) -> {
				mBottomSheetPhotoCount.toggleBottomSheet();
			});




			// Editor Pager
			class ViewPagerNoTouch extends ViewPager2 {

				public ViewPagerNoTouch(@NonNull Context context) {
					super(context);
				}

				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return false; // Never intercept touch events of the children, so the pager cannot be swiped
				}
			};
			// Because the pager ignores swipes, pages change only through the prev/next buttons,
			// the swipe listener on the navigation bar and setCurrentItem in setModel.
			mViewPagerEditor = new ViewPagerNoTouch(getContext());
			mLayoutEditor.addView(mViewPagerEditor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// Button click
			mButtonPrev.setOnClickListener((v) -> {
				mViewPagerEditor.setCurrentItem(mViewPagerEditor.getCurrentItem() - 1, true);
			});
			mButtonNext.setOnClickListener((v) -> {
				mViewPagerEditor.setCurrentItem(mViewPagerEditor.getCurrentItem() + 1, true);
			});

			// Slide left or right
			UtilPageNavigation.setHorizontalSwipeListener(getContext(), mLayoutNavigation, (deltaPage) -> {
				mViewPagerEditor.setCurrentItem(mViewPagerEditor.getCurrentItem() + deltaPage, true);
			});

			// Set navigation text, when you swipe
			UtilPageNavigation.addPageSelectedListener(mViewPagerEditor, (position) -> {
				showPrintPosition(position);
			});

			// Sheets are added after the main layout so they are drawn above it; each gets a
			// BottomSheetBehavior through its CoordinatorLayout params.
			main.runNow(() -> {
				addView(viewEditPrint);

				// Bottom Sheet: format
				LayoutParams lpBSFormat = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lpBSFormat.setBehavior(new BottomSheetBehavior<>());
				addView(mBottomSheetFormat, lpBSFormat);
				mBottomSheets.add(mBottomSheetFormat);

				// Bottom Sheet: aspect ratio
				LayoutParams lpBSAspectRatio = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lpBSAspectRatio.setBehavior(new BottomSheetBehavior<>());
				addView(mBottomSheetAspectRatio, lpBSAspectRatio);
				mBottomSheets.add(mBottomSheetAspectRatio);

				// Bottom Sheet: photo count
				LayoutParams lpBSPhotoCount = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lpBSPhotoCount.setBehavior(new BottomSheetBehavior<>());
				addView(mBottomSheetPhotoCount, lpBSPhotoCount);
				mBottomSheets.add(mBottomSheetPhotoCount);
			});

			// Signalled only after all views are looked up and wired, so work queued through
			// mLoaded finds them non-null.
			mLoaded.signal();
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Before loading, the sheet list may still be empty or being filled, so collapsing is
		// skipped.
		if(mLoaded.isSignaled()) {
			// collapse every bottom sheet that was not touched
			for (ViewBottomSheet bs : mBottomSheets) {
				// The hit rect is in this view's coordinates, like ev; a tap at (100, 900)
				// collapses every sheet whose rect does not contain that point, and the event is
				// still passed on below.
				Rect rect = new Rect();
				bs.getHitRect(rect);
				if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
					bs.collapseBottomSheet();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Rebuilds the whole model at the given position so the recreated pages reflect a changed
	 * format or aspect ratio.
	 */
	private void updateModelPosition(int position) {
		if(mModelPrints == null) {
			return; // No model
		}
		setModel(mDsp, mModelPrints, position, mModelPrintTypes, mImagePreviews);
	}

	public void updateModelPrints(List<Print> prints) {
		if(mModelPrints == null) {
			return; // No model
		}
		// Clamps the current page into the new list, e.g. page 5 with 3 prints gives min(max(5,
		// 0), 2) = 2; an empty list gives -1, and setModel then skips showPrintPosition.
		int pos = Math.min(Math.max(getPosition(), 0), prints.size() - 1);
		setModel(mDsp, prints, pos, mModelPrintTypes, mImagePreviews);
	}

	public void setModel(DataSourcePool dsp, List<Print> prints, int position, List<PrintType> printTypes, ImagePreviews imagePreviews) {
		// The fields are assigned only inside this deferred body, so mModelPrints stays null until
		// the view has loaded.
		mLoaded.then(() -> {
			// Model
			mDsp = dsp;
			// Copies are kept so later changes to the caller's lists cannot change the page count
			// behind the adapter.
			mModelPrintTypes = new ArrayList<>(printTypes);
			mModelPrints = new ArrayList<>(prints);
			mImagePreviews = imagePreviews;

			// Hide the aspect ratio selection if any print type is an instant print
			setAspectRatioVisibility(!Collections.any(printTypes, PrintType::isInstantPrint));

			// Bottom Sheets
			mBottomSheetFormat.setAvailableFormats(mModelPrintTypes);

			// Viewer
			mViewPagerEditor.setAdapter(new PagerAdapter() {
				@Override
				public Object instantiateItem(@NonNull ViewGroup container, int position) {
					final ViewImageEditor viewImageEditor = new ViewImageEditor(getContext());
					// Uses the imagePreviews parameter captured by this adapter, not the field.
					viewImageEditor.setPrint(mDsp, mModelPrints.get(position), mModelPrints, imagePreviews != null ? imagePreviews.getPreviewOf(mModelPrints.get(position).resource().get()) : null);
					container.addView(viewImageEditor);
					return viewImageEditor;
				}

				@Override
				public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
					container.removeView((View) object);
				}

				@Override
				public int getCount() {
					return mModelPrints.size();
				}

				@Override
				public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
					return view == o;
				}
			});
			// Jumps without animation to the requested page.
			mViewPagerEditor.setCurrentItem(position, false);

			// Update UI
			if(!mModelPrints.isEmpty()) {
				showPrintPosition(position);
			}

		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(mLayoutNavigation != null) {
			// The limit is the height from the navigation bar's top to the bottom minus its
			// padding, raised to the tallest sheet and applied to all, e.g. 1000 − 600 − 16 − 16 =
			// 368, raised to 400 when a sheet measures 400.
			int maxHeight = getMeasuredHeight() - mLayoutNavigation.getTop() - mLayoutNavigation.getPaddingTop() - mLayoutNavigation.getPaddingBottom();
			for (ViewBottomSheet bs : mBottomSheets) {
				maxHeight = Math.max(maxHeight, bs.getMeasuredHeight());
			}
			for (ViewBottomSheet bs : mBottomSheets) {
				bs.setMaxHeight(maxHeight);
			}
		}
	}

	/**
	 * Runs on every page selection and quantity change and replaces the listeners of the shared
	 * sheets, so they act on this print and position.
	 */
	private void showPrintPosition(int position) {
		// Throws when the position is outside the model list; setModel skips it for an empty list.
		final Print print = mModelPrints.get(position);
		// Position is zero-based, so the first of three prints shows "1 / 3".
		setNavigationText((position + 1) + " / " + mModelPrints.size());
		setAspectRatioText(UtilPrintInfo.getAspectRatioText(getContext(), print));
		setQuantityText(String.valueOf(print.quantity().get()) + "×");
		final PrintType matchingPrintFormat = UtilPrintTypes.getMatchingPrintFormat(print, mModelPrintTypes);
		if(matchingPrintFormat != null) {
			setFormatText(UtilPrintInfo.getProductName(getContext(), matchingPrintFormat));
			// Computed on a separate thread
			mPageThread = ThreadUtils.switchThread(mPageThread, () -> setEditorFormatText(UtilPrintInfo.getApproxDecodedPrintSizeText(getContext(), mDsp, print, matchingPrintFormat)));
		} else {
			setFormatText("-");
			// Goes through the same switch as the size computation, so the previous page's worker
			// is replaced and "-" is shown.
			mPageThread = ThreadUtils.switchThread(mPageThread, () -> setEditorFormatText("-"));
		}
		// Button Prev and Next
		mButtonPrev.setAlpha(position > 0 ? 1f : 0f);
		mButtonNext.setAlpha(position >= mModelPrints.size() - 1 ? 0f : 1f);

		// Bottom Sheet: Format Listener
		mBottomSheetFormat.selectFormat(matchingPrintFormat);
		mBottomSheetFormat.setOnFormatSelectedListener((format) -> {
			String articleId = format.getId();
			// Only a different article resets the crop matrix and rebuilds the model; choosing the
			// current format again does nothing.
			if(!print.articleId().equals(articleId)) {
				print.articleId().set(articleId);

				// Reset matrix
				print.matrix().set(null);
				updateModelPosition(position);
			}
		});

		// Bottom Sheet: Aspect Listener
		mBottomSheetAspectRatio.selectAspectRatio(print.aspectRatio().get());
		mBottomSheetAspectRatio.setOnAspectRatioSelectedListener((aspectRatio) -> {
			// Same as for the format: an actual change resets the matrix and rebuilds the pages at
			// this position.
			if(print.aspectRatio().get() != aspectRatio) {
				print.aspectRatio().set(aspectRatio);

				// Reset matrix
				print.matrix().set(null);
				updateModelPosition(position);
			}
		});

		// Bottom Sheet: Quantity Listener
		mBottomSheetPhotoCount.setAmount(print.quantity().get());
		mBottomSheetPhotoCount.setListenerOnChangeAmount((amount) -> {
			// A quantity change keeps the crop, so only the labels and listeners are refreshed
			// instead of rebuilding the pages.
			print.quantity().set(amount);
			showPrintPosition(position);
		});
	}

	// GUI - Setters

	/**
	 * Sets the text of the navigation.
	 */
	public void setNavigationText(CharSequence text) {
		// Queued until the layout exists; the same applies to every setter below.
		mLoaded.then(() -> {
			mTextViewNavigation.setText(text);
		});
	}

	/**
	 * Sets the format text of the editor.
	 */
	public void setEditorFormatText(CharSequence text) {
		mLoaded.then(() -> {
			mTextViewEditorFormat.setText(text);
		});
	}


	/**
	 * Sets the format text of the settings.
	 */
	public void setFormatText(CharSequence text) {
		mLoaded.then(() -> {
			mTextViewSettingsFormat.setText(text);
		});
	}

	/**
	 * Sets the visibility to select the format ratio.
	 */
	public void setAspectRatioVisibility(boolean visible) {
		mLoaded.then(() -> {
			mLayoutSettingsAspectRatio.setVisibility(visible ? VISIBLE : GONE);
		});
	}

	/**
	 * Sets the text of the aspect ratio.
	 */
	public void setAspectRatioText(CharSequence text) {
		mLoaded.then(() -> {
			mTextViewSettingsAspectRatio.setText(text);
		});
	}

	/**
	 * Sets the text of the quantity.
	 */
	public void setQuantityText(CharSequence text) {
		mLoaded.then(() -> {
			mTextViewSettingsQuantity.setText(text);
		});
	}

	// GUI - Getters

	public int getPosition() {
		// Blocks the caller until the build has signalled, since the pager is only created by the
		// init thread.
		mLoaded.awaitUninterruptibly();
		return mViewPagerEditor.getCurrentItem();
	}

	/**
	 * Rebuilds the view when the configuration changes (e.g. on rotation) and restores the current position.
	 */

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Waits for the running build so the pager read here is the loaded one; its position is
		// taken before init replaces the views.
		mLoaded.awaitUninterruptibly();
		int pos = mViewPagerEditor != null ? mViewPagerEditor.getCurrentItem() : 0;
		init();
		// Reapplies the model through mLoaded after the new build, or does nothing if setModel has
		// not run yet.
		updateModelPosition(pos);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Interrupts the init thread and any other thread started in this group.
		mThreads.interrupt();
	}
}
