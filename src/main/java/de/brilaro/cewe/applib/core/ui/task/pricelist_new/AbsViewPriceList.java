/*
 * Abstract FrameLayout hosting a multi-step price list: a category list, then per-category steps
 * for format or type, paper, cover or size, and finally the prices. setup loads article data
 * behind a waiting dialog, builds a ViewCreatorPricelist from the subclass's IPriceListSpecifics,
 * and installs a ViewContainerFragmentLike whose main view is the category list. Navigation is a
 * state machine kept in a PriceListState: switchToNextSubView and switchToPreviousSubView move
 * forward or back, skip any step whose creator returns null, and push the resulting view onto the
 * container on the main thread. Categories and preselection are saved to and restored from a
 * Bundle as enum ordinals.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates.UIDirection;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState.CurrentState;
import de.brilaro.cewe.applib.core.ui.views.ViewContainerFragmentLike;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.TriggerCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsViewPriceList extends FrameLayout {


	private StringProviderPriceList mStringProvider;
	private ViewCreatorPricelist mViewCreator;
	/**
	 * Current step and chosen category; created in setup, so both navigation methods need setup to
	 * have run.
	 */
	private PriceListState mCurrentState;
	/**
	 * Container that stacks the step views; created inside setup's main.ran block.
	 */
	private ViewContainerFragmentLike mMainLayout;
	private ArticleProvider mArticleProvider;
	private ArticleCategory mPreselectedCategory;
	/**
	 * Unfiltered categories as passed to setup; saved in instance state and filtered again when
	 * navigating back to the category list.
	 */
	private List<PriceListCategories> mCategories;
	/**
	 * Set only by the project constructor; its id goes into the saved state.
	 */
	private CWProject mProject;

	/**
	 * Hook mapping a title from the view creator to the shown title; by default it returns it
	 * unchanged.
	 */
	protected String getTitleResId(String givenTitle) {
		return givenTitle;
	}

	/**
	 * Decides which categories have a view creator; used both to filter categories and to build
	 * the view creator.
	 */
	protected abstract IPriceListSpecifics getPriceListSpecifics();


	protected boolean isCloseButtonVisible() {
		return true;
	}

	/**
	 * Signalled in setup once the container has been added to this view.
	 */
	private TriggerCondition mLoaded = new TriggerCondition(main::runLater);

	public interface IStringProviderPriceList {
		String getPriceString(ArticleCategory... forPart);

		String getStringForProductCEWE(ArticleCategory byMask);

		String getStringForArticle(int articleId);

		String getStringForProductCEWE(PriceListCategories editedProduct);

		String getStringResource(int res);

		String getPriceString(int articleId, boolean forEachProduct);
	}

	public AbsViewPriceList(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Every constructor chains down to this one, so all of them get the white background.
		setBackgroundColor(Color.WHITE);
	}

	public AbsViewPriceList(@NonNull Context context, String headerText,
							List<PriceListCategories> editCategories,
							ArticleCategory preselectedCategory,
							CWProject project, View... viewsTobeExcluded) throws SwitchingException {
		// Chains to the constructor that calls setup, then keeps the project for getProject and
		// the saved state.
		this(context, headerText, editCategories, preselectedCategory, viewsTobeExcluded);
		this.mProject = project;
	}

	public AbsViewPriceList(@NonNull Context context, String headerText,
							List<PriceListCategories> editCategories,
							ArticleCategory preselectedCategory,
							View... viewsTobeExcluded) throws SwitchingException {
		this(context);
		// Building the UI starts right away from the constructor.
		setup(editCategories, preselectedCategory);
	}


	public AbsViewPriceList(@NonNull Context context) {

		this(context, null);

	}

	public AbsViewPriceList(@NonNull Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	private void configureActionBar(int stringRes) {
		configureActionBar(getContext().getResources().getString(stringRes));
	}

	/**
	 * Sets the support action bar title; null titles are ignored, and the context must resolve to
	 * an AppCompatActivity or the cast fails.
	 */
	private void configureActionBar(String string) {
		if (string == null) {
			return;
		}
		AppCompatActivity appcomp = (AppCompatActivity) UtilsAndroid.contextToActivity(getContext());
		ActionBar actionBar = appcomp.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(string);
		}
	}


	/**
	 * Returns the first constant, in declaration order, whose article categories contain the given
	 * one, else null; for example A4 maps to PHOTOBOOK.
	 */
	private PriceListCategories getCategoryToSelect(ArticleCategory articleCategory) {
		for (PriceListCategories category : PriceListCategories.values()) {
			ArticleCategory[] articleCategories = category.getArticleCategories();

			if (Arrays.toList(articleCategories).contains(articleCategory)) {
				return category;
			}
		}
		return null;
	}

	private void switchToNextSubView() {
		switchToNextSubView(true);
	}

	/**
	 * With animate false, the container's animations are off only for this one add and are
	 * switched back on afterwards.
	 */
	private void showView(boolean animate, View view, UIDirection direction, String title) {
		main.run(() -> {
			if (!animate) {
				mMainLayout.disableAnimations();
			}
			mMainLayout.addSubView(view, direction);
			configureActionBar(title);
			mMainLayout.enableAnimations();
		});
	}

	/**
	 * Advances from the current state inside UIController.asyncViewInit; each case sets the state
	 * before asking the creator for its view. A null view falls through to the next step: from
	 * CATEGORIES with no format view but a paper view, the state ends at PAPER and the paper view
	 * is shown. From PRICELIST nothing happens.
	 */
	private void switchToNextSubView(boolean animate) {

		// Shared by the listeners created in this call, so the shown view advances at most once
		// and repeated taps are ignored.
		final AtomicBoolean ab = new AtomicBoolean(false);
		final UIDirection direction = UIDirection.Forward;

		UIController.asyncViewInit(() -> {
			switch (mCurrentState.getCurrentState()) {
				case CATEGORIES:

					mCurrentState.setCurrentState(CurrentState.FORMAT_OR_TYPE);
					View viewFormatOrType = mViewCreator.createFormatOrTypeView(mCurrentState, (v) -> {
						if (!ab.compareAndSet(false, true)) {
							return;
						}
						switchToNextSubView();
					});
					if (viewFormatOrType != null) {
						showView(animate, viewFormatOrType, direction, getTitleResId(mViewCreator.getTitleForState(mCurrentState)));
						return;
					}
					/**
					 * Fallthrough (no break), if the format or type view is not available, go the next level
					 */
				case FORMAT_OR_TYPE:
					mCurrentState.setCurrentState(CurrentState.PAPER);
					View paperView = mViewCreator.createPaperView(mCurrentState, (v) -> {
						if (!ab.compareAndSet(false, true)) {
							return;
						}
						switchToNextSubView();
					});
					if (paperView != null) {
						showView(animate, paperView, direction, getTitleResId(mViewCreator.getTitleForState(mCurrentState)));
						return;
					}
					/**
					 * Fallthrough (no break), if the paper view is not available, go the next level
					 */
				case PAPER:
					mCurrentState.setCurrentState(CurrentState.COVER_OR_SIZE);
					View coverOrSizeView = mViewCreator.createCoverOrSizeView(mCurrentState, (v) -> {
						if (!ab.compareAndSet(false, true)) {
							return;
						}
						switchToNextSubView();
					});
					if (coverOrSizeView != null) {
						showView(animate, coverOrSizeView, direction, getTitleResId(mViewCreator.getTitleForState(mCurrentState)));
						return;
					}
					/**
					 * Fallthrough (no break), if the cover or size view is not available, go the next level
					 */
				case COVER_OR_SIZE:
					mCurrentState.setCurrentState(CurrentState.PRICELIST);
					View priceListView = mViewCreator.createPriceListView(mCurrentState, (v) -> {
						if (!ab.compareAndSet(false, true)) {
							return;
						}
						switchToNextSubView();
					});
					// With no price list view, the state still becomes PRICELIST but nothing new
					// is shown.
					if (priceListView != null) {
						showView(animate, priceListView, direction, getTitleResId(mViewCreator.getTitleForState(mCurrentState)));
					}
					break;
				case PRICELIST:
					break;
			}


		});
	}

	/**
	 * Mirrors switchToNextSubView in the Backward direction, pushing views with main.runNow and
	 * falling through past steps without a view. From CATEGORIES, and whenever the category list
	 * is not pushed again, runWhenOnFirstPage runs on the main thread instead.
	 */
	public void switchToPreviousSubView(Runnable runWhenOnFirstPage) {
		UIDirection direction = UIDirection.Backward;
		final AtomicBoolean ab = new AtomicBoolean(false);
		UIController.asyncViewInit(() -> {
			switch (mCurrentState.getCurrentState()) {
				case PRICELIST:
					mCurrentState.setCurrentState(CurrentState.COVER_OR_SIZE);
					View coverOrSizeView = mViewCreator.createCoverOrSizeView(mCurrentState,
							(v) -> {
								if (!ab.compareAndSet(false, true)) {
									return;
								}
								switchToNextSubView();
							});

					if (coverOrSizeView != null) {
						String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
						main.runNow(() -> {
							mMainLayout.addSubView(coverOrSizeView, direction);
							configureActionBar(title);
						});
						return;
					}

					/**
					 * Fall through - if no cover or size view is available, goto paper
					 */
				case COVER_OR_SIZE:
					mCurrentState.setCurrentState(CurrentState.PAPER);
					View paperView = mViewCreator.createPaperView(mCurrentState, (v) -> {
						if (!ab.compareAndSet(false, true)) {
							return;
						}
						switchToNextSubView();
					});
					if (paperView != null) {
						String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
						main.runNow(() -> {
							mMainLayout.addSubView(paperView, direction);
							configureActionBar(title);
						});
						return;
					}

					/**
					 * Fall through - if no paper view is available, goto format or type
					 */
				case PAPER:
					mCurrentState.setCurrentState(CurrentState.FORMAT_OR_TYPE);

					View formatOrTypeView = mViewCreator.createFormatOrTypeView(mCurrentState,
							(v) -> {
								if (!ab.compareAndSet(false, true)) {
									return;
								}
								switchToNextSubView();
							});
					if (formatOrTypeView != null) {
						String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
						main.runNow(() -> {
							mMainLayout.addSubView(formatOrTypeView, direction);
							configureActionBar(title);
						});
						return;
					}
					/**
					 * Fall through - if no format or type view is available, goto categories (Product selection)
					 */


				case FORMAT_OR_TYPE:
					// On a tablet layout, or when the preselected article category maps to a
					// group, no category subview is pushed; the state stays FORMAT_OR_TYPE and
					// runWhenOnFirstPage runs.
					if (!mMainLayout.isTabletView() && getCategoryToSelect(mPreselectedCategory) == null) {
						mCurrentState.setCurrentState(CurrentState.CATEGORIES);
						String title = getTitleResId(mViewCreator.getTitleForState(mCurrentState));
						View categoriesView = mViewCreator.createCategoryView(
								removeUnsupportedCategories(mCategories),
								(category) -> {
									if (!ab.compareAndSet(false, true)) {
										return;
									}
									// The state is already CATEGORIES here, so only the chosen
									// category is stored before advancing.
									mCurrentState.setPriceListCategory(category);
									switchToNextSubView();
								});
						main.runNow(() -> {
							mMainLayout.addSubView(categoriesView, direction);
							configureActionBar(title);
						});
						return;
					}

					break;
				default:
			}
			main.runNow(runWhenOnFirstPage);

		});
	}

	/**
	 * Keeps, in input order, each category that has a view creator and at least one article
	 * category with supported articles; for example WALLART stays if only Poster has any.
	 */
	private List<PriceListCategories> removeUnsupportedCategories(List<PriceListCategories> givenCategories) {
		List<PriceListCategories> supportedCategories = new ArrayList<>();

		for (PriceListCategories category : givenCategories) {
			if (getPriceListSpecifics().isViewCreatorAvailable(category)) {
				// When the category has supported articles, then add it
				for (ArticleCategory articleCategory : category.getArticleCategories()) {
					if (ProjectSpecifics.getSupportedArticles(getContext(), articleCategory).size() > 0) {
						supportedCategories.add(category);
						break;
					}
				}
			}
		}

		return supportedCategories;
	}


	/**
	 * Always reports the back press as handled; leaving the first page is left to
	 * runWhenOnFirstPage.
	 */
	public boolean dispatchBackButtonClick(Runnable runWhenOnFirstPage) {
		switchToPreviousSubView(runWhenOnFirstPage);
		return true;
	}

	/**
	 * Reverses bundleViewSettings: ordinals under "cats" map back to PriceListCategories and
	 * "selected" to an ArticleCategory, which is null when that key is absent. The ordinals match
	 * only while the enum order stays the same.
	 */
	public void setup(Bundle viewSettings) {
		setup(Collections.map(viewSettings.getIntegerArrayList("cats"), (cats) -> PriceListCategories.values()[cats]),
				viewSettings.get("selected") != null ? ArticleCategory.values()[viewSettings.getInt("selected")] : null);
	}

	/**
	 * Inside a WaitingDialog task, builds the article provider, a fresh state, the string provider
	 * and the view creator, then does the view work in main.ran; an InterruptedException from that
	 * work is ignored.
	 */
	public void setup(List<PriceListCategories> categories, ArticleCategory preselectedCategory) {
		WaitingDialog.forRunnable(getContext(), false, null, () -> {
			try {
				mArticleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
				this.mPreselectedCategory = preselectedCategory;
				mCurrentState = new PriceListState();
				mStringProvider = new StringProviderPriceList(getContext());
				mViewCreator = new ViewCreatorPricelist(getContext(), mStringProvider, mArticleProvider,
						getPriceListSpecifics());
				this.mCategories = categories;
				List<PriceListCategories> filteredCategories = removeUnsupportedCategories(categories);
				main.ran(() -> {
							removeAllViews();
							ListView categoryView = mViewCreator.createCategoryView(filteredCategories,
									(category) -> {
										// Resets to CATEGORIES, so a tap on the main list starts
										// from the first step whatever state an earlier selection
										// left.
										mCurrentState.setCurrentState(CurrentState.CATEGORIES);
										mCurrentState.setPriceListCategory(category);
										switchToNextSubView();
									});

							mMainLayout = new ViewContainerFragmentLike(getContext());
							mMainLayout.addMainView(categoryView);

							PriceListCategories toSelect = getCategoryToSelect(mPreselectedCategory);

							// With no mapped preselection and exactly one category passed, that
							// category is preselected.
							if (toSelect == null && categories.size() == 1) {
								toSelect = categories.get(0);
							}

							addView(mMainLayout);
							// Signalled only after the container is attached to this view.
							mLoaded.signal();
							configureActionBar(R.string.nav_prices);

							if (toSelect != null) {
								mCurrentState.setCurrentState(PriceListState.CurrentState.CATEGORIES);
								mCurrentState.setPriceListCategory(toSelect);
								// Jumps without animation to the first available step for the
								// preselected category, and marks its row in the category list as
								// checked.
								switchToNextSubView(false);

								categoryView.setItemChecked(filteredCategories.indexOf(toSelect), true);
							}
						}
				);
			} catch (InterruptedException ignored) {
			}


		});
	}

	/**
	 * Packs the arguments into a new or existing bundle so that this component can be restored.
	 *
	 * @return the passed bundle, or a new one if null was passed
	 */
	public static Bundle bundleViewSettings(Bundle outState, List<PriceListCategories> categories,
											ArticleCategory preselectedCategory) {
		if (outState == null) {
			outState = new Bundle();
		}
		// Categories are stored as ordinals under "cats"; the cast requires Collections.map to
		// return an ArrayList.
		outState.putIntegerArrayList("cats", (ArrayList<Integer>) Collections.map(categories,
				PriceListCategories::ordinal));
		// A null preselection writes no "selected" key, which setup(Bundle) reads back as null.
		if (preselectedCategory != null) {
			outState.putInt("selected", preselectedCategory.ordinal());
		}
		return outState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle built by onSaveInstanceState: the super state sits under "super", and
		// the rest re-runs setup from scratch.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		setup(bundle);
	}

	@NonNull
	@Override
	public Bundle onSaveInstanceState() {
		Bundle outState = new Bundle();
		outState.putParcelable("super", super.onSaveInstanceState());
		bundleViewSettings(outState, mCategories, mPreselectedCategory);
		// Stored under "project" only when a project was given.
		if (mProject != null) {
			outState.putString("project", mProject.getId());
		}
		return outState;
	}

	public CWProject getProject() {
		return mProject;
	}
}
