/*
 * Runs the gift-shop flow inside a navigation graph hosted by a NavHostFragment: product
 * selection, product page, design selection, photo selection, and then creation of a gift project
 * followed by the overview screen. Child fragments report taps, design choices and photo changes
 * through GiftShopSignals, which they receive when they attach. The destination listener sets the
 * action bar and button bar for each screen, and the next button acts on whichever child fragment
 * is on top. The chosen journey, product, design and project id are shared by these paths and are
 * saved to and restored from the bundle.
 */
package de.brilaro.applib_giftshop;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import de.obberix.dlp.model.Design;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.applib_giftshop.fragments.FragmentGiftArticlePip;
import de.brilaro.applib_giftshop.fragments.FragmentGiftArticlePipDirections;
import de.brilaro.applib_giftshop.fragments.FragmentGiftStyleSelection;
import de.brilaro.applib_giftshop.fragments.FragmentGiftStyleSelectionDirections;
import de.brilaro.applib_giftshop.fragments.FragmentPhotoSelection;
import de.brilaro.applib_giftshop.fragments.FragmentProductSelection;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.giftshop.CWProjectGift;
import de.brilaro.cewe.applib.core.ui.AbsFragmentUIS;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.UtilErrorQueue;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.shop.ShopJourney;
import de.brilaro.cewe.resources.shop.resources.ShopResourcesProvider;
import de.brilaro.cewe.xtci.model.shop_system.Product;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.abstractions.dao.Id;

public class UIS_GiftShop_Frag extends AbsFragmentUIS<NavHostFragment> {

	/**
	 * Runs updatePrice off the main thread and posts its UI updates back through main(); it is
	 * built on this UIS's fragment view.
	 */
	private final ViewThreads       viewThreads     = new ViewThreads(getFragmentView());
	/**
	 * Fragments get only WeakReferences to this object, so this field holds the strong reference
	 * that keeps it alive as long as the UIS.
	 */
	private final GiftShopSignals   giftShopSignals = new GiftShopSignals() {
		@Override
		public void tapItem(ShopJourney choice) {
			// A journey's product may be null when a category was tapped, so the title falls back
			// to the category title.
			mCurrentChoice = choice;
			mChosenProduct = choice.getProduct();

			if (choice.getProduct() != null) {
				setActionBarTitle(choice.getProduct().getTitle());
			}
			else {
				setActionBarTitle(choice.getCategory().getTitle());
			}
		}

		@Override
		public void selectDesign(Design design) {
			// Passing null clears the choice and disables next, as dispatchBackButtonClick does
			// when leaving style selection; the price is recomputed in the background with or
			// without a design.
			mChosenDesign = design != null ? new DesignChoice(design) : null;
			getButtonBar().setNextButtonEnabled(design != null);
			viewThreads.switchThreadIgnoreInterrupt(() -> { updatePrice(); });
		}

		@Override
		public void photoSelectionChanged(List<Id> list) {
			// The button bar appears once at least one photo is selected and is hidden again only
			// if it is currently visible.
			if (list.size() > 0) {
				getButtonBar().show();
			}
			else {
				if (getButtonBar().getVisibility() == View.VISIBLE) {
					getButtonBar().hide();
				}
			}
		}
	};
	/**
	 * Fragments that later navigation attaches to the nav host's child manager are registered
	 * here, so each new screen also receives the signals.
	 */
	private final FragmentOnAttachListener  fragmentOnAttachListener = (manager, fragment) -> { registerToFragments(fragment); };
	private final NavController.OnDestinationChangedListener destinationChangedListener = new NavController.OnDestinationChangedListener() {
		@Override
		public void onDestinationChanged(NavController controller,
		                                 NavDestination destination,
		                                 Bundle arguments) {
			if (destination.getId() == R.id.productSelection) {
				// the button bar is always hidden in the product selection
				hideButtonBar();

				// ITEM_CHOSEN arrives here because createBundle's bundle is also the graph's start
				// argument; without it the generic photo-gifts title is shown.
				if (arguments != null && arguments.containsKey(ITEM_CHOSEN)) {
					mCurrentChoice = (ShopJourney) arguments.getSerializable(ITEM_CHOSEN);
					setActionBarTitle(mCurrentChoice.getCategory().getTitle());
				}
				else {
					getActionbarConfigurator()
							.setTitle(R.string.startscreen_tile_photo_gifts)
							.apply();
				}
			}
			else if (destination.getId() == R.id.productPip) {
				// Depends on mChosenProduct having been set by tapItem or restored from the bundle
				// before this screen is reached.
				setActionBarTitle(mChosenProduct.getTitle());

				// fork to prefetch assets of chosen products to cache
				Forked.forkRunIgnoreInterrupt(() -> {
					try {
						DLCManager dlcManager = AbsApplicationCewe.getCWMResources(getContext()).getFactory().getDlcManager();
						ShopResourcesProvider provider = new ShopResourcesProvider(dlcManager);
						provider.provideProductAssetsToCache(mChosenProduct);
					}
					catch (Throwable t) {
						// Any failure other than what Interrupt.rethrow passes on is only logged,
						// so the page still opens without the cached assets.
						Interrupt.rethrow(t);
						LoggerFactory.getLogger(getClass())
								.warn("Failed to prefetch product depencies", t);
					}
				});

				// the price is computed off the main thread and then shown in the button bar
				viewThreads.switchThreadIgnoreInterrupt(() -> { updatePrice(); });

				setNextButtonText(getContext().getResources().getText(R.string.pip_call_to_action_eventbox).toString(),
						"");
				// On the product page next is always enabled, unlike style selection.
				getButtonBar().setNextButtonEnabled(true);
				showButtonBar();
			}
			else if (destination.getId() == R.id.styleSelection) {
				setNextButtonText(getContext().getResources().getText(R.string.button_next).toString(),
						getContext().getResources()
								.getText(R.string.eventbox_pip_to_photoselection)
								.toString());
				// Next stays disabled until a design is chosen; selectDesign toggles it
				// afterwards.
				getButtonBar().setNextButtonEnabled(mChosenDesign != null);
				showButtonBar();
				getActionbarConfigurator()
						.setTitle(R.string.eventbox_choose_design)
						.apply();
			}
			else if (destination.getId() == R.id.photoSelection) {
				// The bar starts hidden and the price text is cleared; photoSelectionChanged shows
				// the bar again once a photo is picked.
				hideButtonBar();
				getButtonBar().setInfoText("");
				getButtonBar().setInfoClickEnabled(false);
				setNextButtonText(getContext().getResources().getText(R.string.button_next).toString(),
						getContext().getResources().getText(R.string.book_button_to_overview).toString());
			}
		}
	};

	/**
	 * Set by tapItem or by the productSelection arguments, and saved under CURRENT_CHOICE.
	 */
	private ShopJourney mCurrentChoice;
	private Product     mChosenProduct;
	/**
	 * Set only after the gift project is created in handleButton; openOverview passes it to the
	 * overview.
	 */
	private String      mProjectId;
	/**
	 * Restored asynchronously in loadFromBundle, so it can be null for a while after construction
	 * even when a design was saved.
	 */
	private DesignChoice mChosenDesign;


	/**
	 * Used both by createBundle and by the destination listener when reading navigation arguments.
	 */
	private static final String ITEM_CHOSEN = "chosen_item";
	private static final String PROJECT_ID  = "project_id";
	private static final String CURRENT_CHOICE  = "current_choice";
	private static final String CHOSEN_PRODUCT  = "chosen_product";
	private static final String CHOSEN_DESIGN  = "chosen_design";


	/**
	 * Callbacks through which the attached fragments report their changes to this UIS.
	 */
	public interface GiftShopSignals {
		void tapItem(ShopJourney choice);
		void selectDesign(Design design);
		void photoSelectionChanged(List<Id> photos);
	}

	/**
	 * Creates the bundle for this UIS containing the chosen shop journey item.
	 *
	 * @param shopJourney the chosen item
	 *
	 * @return Bundle containing a shopJourney item
	 */
	public static Bundle createBundle(ShopJourney shopJourney) {
		// The single entry goes under ITEM_CHOSEN, which the listener reads once productSelection
		// is shown.
		Bundle bundle = new Bundle();
		bundle.putSerializable(ITEM_CHOSEN,shopJourney);
		return bundle;
	}

	/**
	 * The bundle may contain the state saved by onSaveInstanceState() and is also passed to the navigation graph.
	 */
	@Keep
	public UIS_GiftShop_Frag(UIController controller, Bundle bundle) throws SwitchingException {
		// The same bundle is both the state restored below and the start arguments of the
		// navigation graph.
		super(controller, () -> NavHostFragment.create(R.navigation.nav_graph,bundle), R.id.FragmentEmptyHome,bundle);

		if(bundle != null) {
			// Restores state before the bars are set up and before the listener can read
			// mChosenProduct.
			loadFromBundle(bundle);
		}

		setupActionBar();
		setupButtonBar();

		// Use this to access Fragment manager for this UIS
		getFragmentView().withFragment(fragment -> {
			fragment.getNavController().addOnDestinationChangedListener(destinationChangedListener);
			fragment.getChildFragmentManager().addFragmentOnAttachListener(fragmentOnAttachListener);

			// register to the attached fragments
			registerToFragments(fragment.getChildFragmentManager().getFragments().get(fragment.getChildFragmentManager().getFragments().size()-1));
		});
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		// The design is stored only as its element id because loadFromBundle reloads it from the
		// DLP; with no design the key is absent and no reload happens.
		bundle.putSerializable(CURRENT_CHOICE,mCurrentChoice);
		bundle.putSerializable(CHOSEN_PRODUCT,mChosenProduct);
		bundle.putString(PROJECT_ID,mProjectId);
		if(mChosenDesign != null && mChosenDesign.getDesign() != null) {
			bundle.putInt(CHOSEN_DESIGN,mChosenDesign.getDesign().getDesignElementId());
		}

		return bundle;
	}

	private void loadFromBundle(Bundle bundle) {
		if(bundle.containsKey(PROJECT_ID)) {
			mProjectId = bundle.getString(PROJECT_ID);
		}
		if(bundle.containsKey(CURRENT_CHOICE)) {
			mCurrentChoice = (ShopJourney) bundle.getSerializable(CURRENT_CHOICE);
		}
		if(bundle.containsKey(CHOSEN_PRODUCT)) {
			mChosenProduct = (Product) bundle.getSerializable(CHOSEN_PRODUCT);
		}
		if(bundle.containsKey(CHOSEN_DESIGN)) {
			int designId = bundle.getInt(CHOSEN_DESIGN);
			// The design lookup runs on a forked thread; if it throws, the stack trace is printed
			// and mChosenDesign stays null.
			Forked.forkRunIgnoreInterrupt(()->{
				try {
					DLCManager manager = AbsApplicationCewe.getCeweResources(getContext()).getDlcManager();
					mChosenDesign =
							new DesignChoice(manager.getDLP().getDesign(new DLCManager.DLP.GetDesign(designId)));
				} catch (Err.ErrException e) {
					e.printStackTrace();
				}
			});
		}
	}

	private void setNextButtonText(String title, String subTitle) {
		getButtonBar().setNextButtonText(title);
		getButtonBar().setNextButtonSubText(subTitle);
	}

	private void setActionBarTitle(String titleStr) {
		StandardActionbarConfigurator actionbarConfigurator = getActionbarConfigurator();
		actionbarConfigurator.setTitle(titleStr);
		actionbarConfigurator.apply();
	}

	/**
	 * setup the standard actionbar
	 * The action bar must be applied by calling apply() on the StandardActionBarConfigurator
	 */
	private void setupActionBar() {
		// The up arrow goes through the same back handling as the hardware back button.
		getActionbarConfigurator()
				.enableSideMenu(getStandardSideMenu(true))
				.setHierarchyUpAction(menuItem -> { dispatchBackButtonClick(); })
				.apply(); // don't forget this
	}

	@Override
	public boolean dispatchBackButtonClick() {
		// Starts true and is overwritten by each branch; a false value means the nav graph could
		// not go back.
		AtomicBoolean ab = new AtomicBoolean(true);

		getFragmentView().withFragment(fragment -> {
			if(fragment.getNavController().getCurrentDestination().getId() == R.id.styleSelection) {
				// Clearing the design disables next and reprices before leaving style selection.
				giftShopSignals.selectDesign(null);
				ab.set(fragment.getNavController().navigateUp());
			}
			else if(fragment.getNavController().getCurrentDestination().getId() == R.id.productPip) {
				hideButtonBar();
				ab.set(fragment.getNavController().navigateUp());
			}
			else if(fragment.getNavController().getCurrentDestination().getId() == R.id.photoSelection) {
				 List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
				 // The top child fragment is assumed to be the photo selection screen here.
				 FragmentPhotoSelection fragmentPhotoSelection = (FragmentPhotoSelection) fragments.get(fragments.size()-1);
				 // A return of -1 counts as handled with no navigation; otherwise the graph
				 // navigates up.
				 if(fragmentPhotoSelection.goBack() == -1) {
					 ab.set(true);
				 }
				 else {
					 ab.set(ab.get() && fragment.getNavController().navigateUp());
				 }
			}
			else {
				ab.set(fragment.getNavController().navigateUp());
			}
		});

		// if the NavController could not navigate up, the UIController navigates backward
		if(!ab.get())
			return mController.goBackward();
		else
			return ab.get();
	}

	/**
	 * setup the standard ButtonBar
	 * The button bar is hidden initially and is shown with showButtonBar() where needed.
	 */
	private void setupButtonBar() {
		// The bar is hidden at start; each destination shows or hides it as needed.
		hideButtonBar();

		getButtonBar().hideInfoIcon();
		getButtonBar().centerInfoText(true);

		getButtonBar().setNextButtonClickListener(view -> { handleButton(); });
	}

	private void handleButton() {
		// A one-element array lets the lambda hand the topmost child fragment back out.
		final Fragment[] fragments = new Fragment[1];
		getFragmentView().withFragment(fragment -> {
			List<Fragment> tmpFragments = fragment.getChildFragmentManager().getFragments();
			fragments[0] = tmpFragments.get(tmpFragments.size() - 1);
		});

		// On the product page, assets are cached and the product's design element ids are gathered
		// behind a waiting dialog, then navigation runs on the main thread; designs 12 and 15 give
		// the list [12, 15] along with the article id.
		if(fragments[0] instanceof FragmentGiftArticlePip) {
			UtilErrorQueue.runLogErrorInWaitingDialogIgnoreInterrupt(getContext(),() -> {
				DLCManager dlcManager = AbsApplicationCewe.getCWMResources(getContext()).getFactory().getDlcManager();
				ShopResourcesProvider provider = new ShopResourcesProvider(dlcManager);
				provider.provideProductAssetsToCache(mChosenProduct);

				ArrayList<Integer> designsList = new ArrayList<>();
				for (de.brilaro.cewe.xtci.model.shop_system.Design design : mChosenProduct.getDesigns()) {
					designsList.add(design.getDesignElementId());
				}

				main.runLater(() -> {
					navigate(FragmentGiftArticlePipDirections.goToStyleSelection(mChosenProduct.getArticleId(),designsList));
				});
			});
		}
		else if(fragments[0] instanceof FragmentGiftStyleSelection) {
			UtilErrorQueue.runLogErrorInWaitingDialogIgnoreInterrupt(getContext(),() -> {
				// maxPhotosForDesign must not run on the main thread, so it runs in the
				// waiting-dialog task; the photo minimum passed on is 1.
				int maxPhotos = maxPhotosForDesign();
				main.runLater(() -> navigate(FragmentGiftStyleSelectionDirections.goToPhotoSelection(1,maxPhotos)));
			});
		}
		else if(fragments[0] instanceof FragmentPhotoSelection) {
			UtilProject.createProject(CWProjectGift.class, getContext(),
					UtilProject.getProjectName(getContext()), "", (CWProjectGift gift) -> {
				// The design id stays null when no design was chosen, and is passed to initEmpty
				// as is.
				String designIdStr = null;
				if(mChosenDesign != null && mChosenDesign.getDesign() != null) {
					Design design = mChosenDesign.getDesign();
					designIdStr = String.valueOf(design.getDesignElementId());
				}
						gift.initEmpty(getContext(),mChosenProduct.getTitle(),mChosenProduct.getArticleId(),
								((FragmentPhotoSelection)fragments[0]).getImages(),designIdStr);

						// The new gift becomes the working project and its id is stored before the
						// overview is opened on the main thread.
						AbsApplicationCewe.setWorkingProject(getContext(),gift);
						mProjectId = gift.getId();
						main.runLater(() -> openOverview());
					});
		}
	}

	/**
	 * Returns 1 when no design is chosen. With a design it starts at 0 and takes the placeholder
	 * count of the first design document, so 3 placeholders give 3. A LoadException is logged and
	 * leaves 0, and other exceptions are thrown to the caller.
	 */
	private int maxPhotosForDesign() throws Exception {
		int maxPhotos = 1;

		if(mChosenDesign != null && mChosenDesign.getDesign() != null) {
			Design design = mChosenDesign.getDesign();
			String designId = String.valueOf(design.getDesignElementId());

			main.assertNotInMain();
			maxPhotos = 0;

			try {
				Result<DesignDefinition, AsyncErr> result =
						AbsApplicationCewe.getCeweResources(getController().getContext())
						.getDlcManager()
						.getDesign(designId)
						.await();

				boolean success = !result.hasErr();
				// If the result holds an error, getOrThrow throws and the method exits here.
				DesignDefinition designDefinition = result.getOrThrow(Err::asException);

				de.brilaro.cewe.svg_designs.Design cweDesign = new de.brilaro.cewe.svg_designs.Design(designDefinition);

				maxPhotos = cweDesign.getDesignDocs()[0].getImagePlaceholderCount();
				maxPhotos += success ? 0 : 1;
			}
			catch (de.brilaro.cewe.svg_designs.Design.LoadException e) {
				LoggerFactory.getLogger(getClass()).warn("Failed to Load Photo Settings for Design " + design.getDesignElementId(), e);
			}
		}

		return maxPhotos;
	}

	private void openOverview() {
		// Moves forward to the gifts overview for the project created in handleButton.
		UIStates.setGoing(UIStates.UIDirection.Forward,getController(),
				() -> new UIS_GiftsOverview(getController(), mProjectId));
	}

	private void registerToFragments(Fragment newFragment) {
		// Only these three fragment types receive signals; other fragments, such as the product
		// page, are not registered.
		if(newFragment instanceof FragmentProductSelection) {
			FragmentProductSelection fragmentProductSelection = (FragmentProductSelection) newFragment;
			fragmentProductSelection.register(new WeakReference<>(giftShopSignals));
		}
		else if(newFragment instanceof FragmentGiftStyleSelection) {
			FragmentGiftStyleSelection fragmentGiftStyleSelection = (FragmentGiftStyleSelection) newFragment;
			fragmentGiftStyleSelection.register(new WeakReference<>(giftShopSignals));
		}
		else if(newFragment instanceof FragmentPhotoSelection) {
			FragmentPhotoSelection fragmentPhotoSelection = (FragmentPhotoSelection) newFragment;
			fragmentPhotoSelection.register(new WeakReference<>(giftShopSignals));
		}
	}

	private void navigate(NavDirections directions) {
		getFragmentView().withFragment(fragment -> {
			fragment.getNavController().navigate(directions);
		});
	}

	/**
	 * Does nothing without a product; the design is optional. The price details are fetched on the
	 * calling background thread, and then the button bar's price text, popup and price-list link
	 * are set on the main thread.
	 */
	private void updatePrice() throws InterruptedException {
		if (mChosenProduct == null) {
			return;
		}

		Design design = null;
		if (mChosenDesign != null) {
			design = mChosenDesign.getDesign();
		}

		QuantitativePriceDetails priceDetails = UtilGiftShop.getPriceDetails(getContext(), mChosenProduct.getArticleId(), design, false);

		viewThreads.main(() -> {
			getButtonBar().setInfoClickEnabled(true);
			getButtonBar().setInfoText(priceDetails.getTotalPrice());
			getButtonBar().setPopupView(priceDetails.getSimplePopupView(getContext()));
			// Tapping the popup opens the price list limited to the gift category.
			getButtonBar().setPopupClickListener((view) -> PricelistActivity.launch(getContext(),
					Collections.singletonList(PriceListCategories.SHOP_GIFT),
					ArticleCategory.Gift));
		});
	}
}
