/*
 * Shows the photobook product info page: a PhotobookConfigView above a bottom bar with a price and
 * a next button. The constructor builds the layout and starts loading the default photobook config
 * off the main thread, then applies it and any saved view state on the main thread. The config
 * view reports back through mConfigViewSignals: configChanged stores the chosen config,
 * priceUpdated fills the bar, and currentCategory sets the button and title texts. The next button
 * calls goNext, which resolves the article's categories, paper and cover in the background and
 * then switches forward to the autogenerator photo selection.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseABTesting;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib_book.AutogeneratorPhotoselection.UIS_AutogeneratorPhotoselection;
import de.brilaro.cewe.applib_book.assistent.config.PhotobookConfig;
import de.brilaro.cewe.applib_book.assistent.config.PhotobookConfigView;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.view_utils.ViewState;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Photobook Product Info Page
 */
public class UIS_PhotobookPIP extends AbsUIS
{
	/**
	 * Runs the config loading in the constructor and posts its result back to mConfigView.
	 */
	private ViewThreads               mViewThreads;
	private PhotobookConfigView       mConfigView;
	private ViewButtonNavigationBottomBar mButtonBar;
	/**
	 * Last config reported by the config view; stays null until the first configChanged, and while
	 * null the next button does nothing.
	 */
	private PhotobookConfig              mUpdatedConfig      = null;

	/**
	 * Kept as a field because SimpleEvent only gets a WeakReference to it; a strong reference here
	 * keeps the listener alive as long as this state.
	 */
	private PhotobookConfigView.Signals mConfigViewSignals = new PhotobookConfigView.Signals()
	{
		@Override
		public void configChanged(PhotobookConfig updatedConfig)
		{
			mUpdatedConfig = updatedConfig;
		}

		@Override
		public void priceUpdated(QuantitativePriceDetails query)
		{
			// A null price clears the popup and the info text, so the bar shows no price.
			if (query == null)
			{
				mButtonBar.setPopupView(null);
				mButtonBar.setInfoText("");
			}
			else
			{
				mButtonBar.setPopupView(query.getSimplePopupView(getContext()));
				mButtonBar.setInfoText(query.getTotalPrice());
				// The article id is read when the popup is clicked, not when the price arrives, so
				// the price list opens for the article shown at that moment.
				mButtonBar.setPopupClickListener(priceClickView -> {
					Integer articleId = mConfigView.getCurrentArticleId();
					if (articleId != null)
						UtilPhotobook.openPriceList(getContext(), articleId);
				});
			}
		}

		@Override
		public void currentCategory(PhotobookConfigView.Category currentCategory)
		{
			// A null category gets the same button texts as Root, but the title is only changed
			// for a non-null category.
			if (currentCategory == PhotobookConfigView.Category.Root || currentCategory == null)
			{
				mButtonBar.setNextButtonText(getContext().getString(R.string.button_next));
				mButtonBar.setNextButtonSubText(getContext().getString(R.string.button_to_photoselection));
			}
			else
			{
				mButtonBar.setNextButtonText(getContext().getString(R.string.button_apply));
				mButtonBar.setNextButtonSubText("");
			}

			if (currentCategory != null)
			{
				switch (currentCategory)
				{
					case Cover:
						getActionbarConfigurator().setTitle(R.string.as_timeline_cover).apply();
						break;
					case Paper:
						getActionbarConfigurator().setTitle(R.string.as_timeline_paper).apply();
						break;
					case Size:
						getActionbarConfigurator().setTitle(R.string.book_configurator_choose_format_title).apply();
						break;
					case Root:
					default:
						getActionbarConfigurator().setTitle(R.string.startscreen_tile_photobooks).apply();
						break;
				}
			}
		}
	};


	public UIS_PhotobookPIP(UIController controller) throws SwitchingException
	{
		this(controller, null);
	}


	public UIS_PhotobookPIP(UIController controller,
							Bundle instanceState) throws SwitchingException
	{
		// The class name is passed to the base class along with the controller.
		super(controller, UIS_PhotobookPIP.class.getName());

		getActionbarConfigurator()
				.setHierarchyUpAction((item) -> dispatchBackButtonClick())
				.setTitle(R.string.startscreen_tile_photobooks)
				.apply();

		mConfigView = new PhotobookConfigView(getContext());
		mConfigView.setId(R.id.photobook_config_view);
		mButtonBar = new ViewButtonNavigationBottomBar(getContext());
		mViewThreads = new ViewThreads(mConfigView);
		// Wiring must happen before the config is loaded below, so that signals raised by
		// setPhotobookConfig reach this state.
		SimpleEvent.register(mConfigView.getSignals(), new WeakReference<>(mConfigViewSignals));


		LinearLayout mContentLayout = new LinearLayout(getContext());
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the config view take all the height the wrap-content button
		// bar leaves free.
		mContentLayout.addView(mConfigView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mContentLayout.addView(mButtonBar,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(mContentLayout);

		mButtonBar.setNextButtonClickListener(nextClickView -> {

			// The config view gets the click first through apply(); a true result means it used
			// the click itself, so goNext only runs when apply() returns false.
			if (!mConfigView.apply() && mUpdatedConfig != null)
			{
				goNext(mUpdatedConfig.getArticleId());
			}
		});

		mButtonBar.hideInfoIcon();
		mButtonBar.centerInfoText(true);

		int articleId = UtilPhotobook.getDefaultPhotobookArticleId(mContext);

		// The config is built inside switchThreadIgnoreInterrupt, and only the view updates are
		// handed to mViewThreads.main.
		mViewThreads.switchThreadIgnoreInterrupt(() -> {

			final PhotobookConfig config = PhotobookConfig.fromArticleId(getContext(), articleId);

			mViewThreads.main(() -> {
				mConfigView.setPhotobookConfig(config);
				// Restoring after setPhotobookConfig puts the saved view state on top of the
				// freshly loaded default config; instanceState is the Bundle written by
				// onSaveInstanceState.
				ViewState.restore(mConfigView, instanceState);
			});
		});
	}


	@Override
	public Bundle onSaveInstanceState()
	{
		final Bundle out = new Bundle();
		// The base state goes under its own key, so the config view's entries saved in the same
		// Bundle stay apart from it.
		out.putParcelable("superstate", super.onSaveInstanceState());
		ViewState.save(mConfigView, out);
		return out;
	}


	private void goNext(int articleId)
	{
		// The lookups run on a forked thread, and only the screen switch is posted back through
		// main.runLater.
		Forked.forkRunIgnoreInterrupt(() -> {
			ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();

			try
			{
				List<ArticleCategory> articleCategories = articleProvider.getArticleCategories(articleId);

				// Sends the default-photobook A/B success event only when the chosen article is
				// still the default one.
				boolean isCheckedUpdatedConfig = (UtilPhotobook.getDefaultPhotobookArticleId(mContext) == articleId);

				if (isCheckedUpdatedConfig)
					UtilFirebaseABTesting.sendSuccessEvent(getContext(), UtilFirebaseABTesting.ABTest.DEFAULT_PHOTOBOOK);

				ArticleCategory formatCategory = null;
				ArticleCategory metaCategory = null;
				// If several categories match a test, the last match in the list wins.
				for (ArticleCategory category : articleCategories)
				{
					if (ArticleCategory.isPhotobookSizeCategory(category))
						formatCategory = category;
					else if (ArticleCategory.isPhotobookSizeMetaCategory(category))
						metaCategory = category;
				}

				// Both a size category and a size meta category are needed to build InfoAssistent.
				if (formatCategory == null || metaCategory == null)
					throw new RuntimeException("No formatCategory or metaCategory found");

				InfoAssistent settings = new InfoAssistent(formatCategory, metaCategory);
				settings.setPaper(articleProvider.getPaper(articleId));
				settings.setCover(articleProvider.getCover(articleId));
				settings.setIdArticle(articleId);

				main.runLater(() -> {
					UIStates.setGoing(UIStates.UIDirection.Forward,
							UIController.getInstance(getContext()),
							() -> new UIS_AutogeneratorPhotoselection(UIController.getInstance(getContext()), settings));
				});

			}
			catch (EntityNotFoundException e)
			{
				// A missing article, category, paper or cover ends the forked task with an
				// unchecked exception.
				throw new RuntimeException(e);
			}
		});
	}

	@Override
	public boolean dispatchBackButtonClick()
	{
		// back() lets the config view leave a subcategory first; only when it returns false does
		// the page itself go back. Returns true in both cases, so the click is always consumed.
		if (!mConfigView.back())
			goBackToPriorUIState();
		return true;
	}
}
