/*
 * Builds the start screen as a tabbed pager whose pages come from the Tab enum, each building its
 * content lazily inside an AsyncViewFrame. setup() attaches a ViewNavbarAndPager and an adapter
 * over the filtered tab list, saves the active tab on every page change, and restores the
 * previously saved tab once page 0 has been instantiated. Action bar updates for a selected page
 * run on forked threads that join their predecessor, so they apply in call order, with UI work
 * handed to main.run. Back presses return to the first tab before reaching the page content, and
 * detaching releases the adapter and the shared support handler.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.info.ViewCustomerService;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewNavbarAndPager;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewPager2;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewWorkspace;
import de.brilaro.cewe.applib.core.ui.views.IActionBarConfigurable;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewChoice_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more.SelectionStateMore;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.util.AsyncViewFrame;
import de.brilaro.cewe.cewefotowelt.ui.task.util.UtilProductsDecor;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.RefObject;

public class ViewFull_MainStart extends AbsViewStart {
	/**
	 * Last forked action bar thread; each new setupActionbarForPosition call joins it first, so
	 * two updates never interleave.
	 */
	private Thread mSetupActionBar;

	private ViewNavbarAndPager mContentPager;
	/**
	 * Tab index read once in the constructor, null when none was saved; applied only after page 0
	 * exists.
	 */
	private Integer mSavedTab = null;

	/**
	 * Declaration order is the pager order, minus MORE when the boolean resource disables it; each
	 * factory returns an AsyncViewFrame wrapping the real page.
	 */
	enum Tab {
		PRODUCTS(R.string.tab_products,
				(ViewContext viewContext) -> new AsyncViewFrame(viewContext.getContext(), () -> {
					String productName = viewContext.getContext().getString(R.string.startscreen_product_on_first_page);
					// An empty resource string selects the photobook product chooser as the first
					// page; otherwise the named product's selection page is shown, and getTitle
					// uses the same rule so the tab label matches.
					if (productName.isEmpty())
						return new ViewChoice_Products(viewContext, Product.PHOTOBOOK.createSelectionState(viewContext)) {
							@Override
							public boolean addDecorViews() {
								// onClickSupport is read when decoration happens, not when the
								// enum is built, so it sees whatever setup assigned before the
								// adapter was attached.
								return UtilProductsDecor.addDecorViewToPageLayout(viewContext, getContent(), PRODUCTS.onClickSupport);
							}
						};
					else {
						Product product = Product.fromName(productName);
						return new ViewSelStateChoicePage(viewContext, product.createSelectionState(viewContext), 0) {
							@Override
							public boolean addDecorViews() {
								return UtilProductsDecor.addDecorViewToPageLayout(viewContext, getContent(), PRODUCTS.onClickSupport);
							}
						};
					}
				})) {
			@Override
			public String getTitle(ViewContext viewContext) {
				String productName = viewContext.getContext().getString(R.string.startscreen_product_on_first_page);
				if (!productName.isEmpty()) {
					return Product.fromName(productName).getTitle(viewContext);
				} else {
					return super.getTitle(viewContext);
				}
			}
		},
		/**
		 * Relies on UIController.getInstance returning the app's own UIController subclass, which
		 * is needed to reach getServiceProjects.
		 */
		PROJECTS(R.string.nav_open, (ViewContext context) -> new AsyncViewFrame(context.getContext(), () -> new ViewWorkspace(
				de.brilaro.cewe.applib.core.ui.UIController.getInstance(context.getContext()),
				((de.brilaro.cewe.cewefotowelt.ui.UIController) UIController.getInstance(context.getContext())).getServiceProjects(), null))),
		SUPPORT(R.string.customer_service, (ViewContext context) -> new AsyncViewFrame(context.getContext(),
				() -> new ViewCustomerService(context.getContext()))),
		MORE(R.string.tab_more, (ViewContext context) -> new AsyncViewFrame(context.getContext(), () -> new SelectionStateMore().createChoiceView(context)));

		int titleResource;
		ViewFactory mViewFactory;

		Tab(int titleResource, ViewFactory viewFactory) {
			this.titleResource = titleResource;
			mViewFactory = viewFactory;
		}

		ViewFactory getViewFactory() {
			return mViewFactory;
		}

		public String getTitle(ViewContext viewContext) {
			return viewContext.getContext().getString(this.titleResource);
		}

		interface ViewFactory {
			View createView(ViewContext viewContext);
		}

		/**
		 * Mutable field on an enum constant, so one value is shared by every ViewFull_MainStart;
		 * setup assigns it and onDetachedFromWindow clears it.
		 */
		public Runnable onClickSupport;
	}

	public ViewFull_MainStart(ViewContext viewContext) {
		super(viewContext);
		// Loading and then removing the saved tab means it is restored only by this construction,
		// not by later ones.
		mSavedTab = UtilStartscreenNew.loadActiveTab(getContext());

		//Nach dem Laden wird der gespeicherte Tab wieder zurückgesetzt.
		UtilStartscreenNew.removeSavedActiveTab(getContext());
		setup();
	}

	@Override
	public void setup() {
		UtilSelectionState.removeSavedSelectionState(getContext());

		removeAllViews();
		// The current item is read before super.onDetachedFromWindow; leaving from any tab other
		// than the first resets the stored scroll position of the product chooser to 0.
		mContentPager = new ViewNavbarAndPager(getContext()) {
			@Override
			protected void onDetachedFromWindow() {
				int selected = getPager().getCurrentItem();
				super.onDetachedFromWindow();
				if (selected != 0) {
					UtilStartscreenNew.saveLastStartScreenScrollPos(ViewChoice_Products.class.getName(), 0); //Scroll-Position der Produktauswahl zurücksetzen
				}
			}
		};
		mContentPager.getPager().setOffscreenPageLimit(0);
		mContentPager.getNavbar().setSmoothScroll(false);
		addView(mContentPager);

		mContentPager.getPager().addOnPageChangeListener(new ViewPager2.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setupActionbarForPosition(position, mContentPager.getPager());
				// Saving on every selection is what lets a later construction reopen the same tab
				// via mSavedTab.
				UtilStartscreenNew.saveActiveTab(getContext(), position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		//Signalisiert, ob die erste Pagerview initialisiert wurde
		SettableFuture<Boolean> firstPageInit = SettableFuture.create();
		// The holder lets the adapter's instance initializer publish its jump-to-support runnable,
		// which is read right after the adapter is built and before setAdapter.
		RefObject<Runnable> onClickCustomerCare = new RefObject<>();
		PagerAdapter adapter = new PagerAdapter() {

			Tab[] tabValues;

			{
				/* jumps to the customer service tab, if it is present */
				onClickCustomerCare.set(() -> {
					// getTabPosition returns -1 when SUPPORT is absent, and then nothing happens.
					int tabPosition = getTabPosition(Tab.SUPPORT);
					if (tabPosition >= 0) {
						mContentPager.getPager().setCurrentItem(tabPosition);
					}
				});
			}

			int getTabPosition(Tab tab) {
				Tab[] tabs = getTabValues();
				for (int i = 0; i < tabs.length; i++) {
					if (tabs[i] == tab)
						return i;
				}
				return -1;
			}

			// Computed once and cached; with the MORE flag false the list is PRODUCTS, PROJECTS,
			// SUPPORT, so getCount returns 3 and MORE never gets an index.
			Tab[] getTabValues() {
				if (tabValues != null)
					return tabValues;
				ArrayList<Tab> list = new ArrayList<Tab>(Arrays.asList(Tab.values()));
				boolean compileTabMore = getViewContext().getContext().getResources().getBoolean(R.bool.startscreen_show_tab_more);
				if (!compileTabMore) {
					list.remove(Tab.MORE);
				}
				return tabValues = list.toArray(new Tab[list.size()]);
			}

			@Override
			public int getCount() {
				return getTabValues().length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View o = getTabValues()[position].getViewFactory().createView(getViewContext());
				// The position tag is how setupActionbarForPosition and onClickBackButton find a
				// page again with findViewWithTag.
				o.setTag(position);
				container.addView(o, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				// Completing the future here unblocks the forked task in setup that waits for the
				// first page.
				if (position == 0) {
					firstPageInit.set(true);
				}

				return o;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getTabValues()[position].getTitle(getViewContext());
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}

		};

		Tab.PRODUCTS.onClickSupport = onClickCustomerCare.get();
		mContentPager.setAdapter(adapter);

		// The forked thread blocks on firstPageInit, then through main.run configures the action
		// bar for page 0 and only afterwards jumps to the saved tab; a failed wait is logged and
		// the saved tab is not applied.
		Forked.fork(() -> {
			try {
				if (firstPageInit.get()) {
					main.run(() -> {
						setupActionbarForPosition(0, mContentPager.getPager());
						if (mSavedTab != null) {
							mContentPager.getPager().setCurrentItem(mSavedTab);
						}
					});
				}
			} catch (InterruptedException | ExecutionException | NullPointerException e) {
				LoggerFactory.getLogger(getClass()).error("Setup actionbar failed", e);
			}
		});
	}

	private synchronized void setupActionbarForPosition(final int position, final ViewPager2 viewPager) {
		// Does nothing until the pager has children and an adapter, so calls made before the first
		// layout are dropped.
		if ((viewPager != null) && (viewPager.getChildCount() > 0) && (viewPager.getAdapter() != null)) {
			final Thread previousThread = mSetupActionBar;
			mSetupActionBar = Forked.fork(() -> {
				try {
					// Waiting on the previous thread keeps exit and enter calls for consecutive
					// selections in order.
					if (previousThread != null) {
						previousThread.join();
					}

					AsyncViewFrame posRightView;
					AsyncViewFrame posLeftView;
					AsyncViewFrame posView;
					// retry until the pages can be looked up
					while (true) {
						// Any Throwable from the lookup or the casts is swallowed and the lookup
						// is retried every 1 ms; this loop only ends when all three lookups
						// succeed.
						try {
							posLeftView = (AsyncViewFrame) viewPager.findViewWithTag(position - 1);
							posRightView = (AsyncViewFrame) viewPager.findViewWithTag(position + 1);
							posView = (AsyncViewFrame) viewPager.findViewWithTag(position);

							break;
						} catch (Throwable t) {
						}

						Thread.sleep(1);
					}
					// Neighbour pages leave action mode only if their content has finished
					// loading, so unloaded neighbours are skipped.
					if ((posLeftView != null) && (posLeftView.isLoaded())) {
						if (posLeftView.getContent() instanceof IActionBarConfigurable) {
							IActionBarConfigurable v = (IActionBarConfigurable) posLeftView.getContent();
							main.run(() -> v.exitActionMode());
						}
					}

					if ((posRightView != null) && (posRightView.isLoaded())) {
						if (posRightView.getContent() instanceof IActionBarConfigurable) {
							IActionBarConfigurable v = (IActionBarConfigurable) posRightView.getContent();
							main.run(() -> v.exitActionMode());
						}
					}

					// The selected page is not checked with isLoaded; if its content is
					// IActionBarConfigurable, the main action bar is configured with a callback
					// that enters its action mode, otherwise the miss is logged.
					if ((posView != null) && (posView.getContent() instanceof IActionBarConfigurable)) {
						IActionBarConfigurable v = (IActionBarConfigurable) posView.getContent();
						main.run(() -> UtilActionbar.configureMain(getViewContext(), false, () -> {
							if (v != null) {
								v.enterActionMode();
							}
						}, null));
					} else {
						LoggerFactory.getLogger(getClass()).error("posView == null! for position: " + position);
					}

					// The keyboard is closed after every tab switch, including when posView was
					// not found.
					main.run(() -> UtilsAndroid.closeKeyboard(getContext(), getWindowToken()));
				} catch (InterruptedException e) {
					LoggerFactory.getLogger(getClass()).error("Setup actionbar failed", e);
				}
			});

		}
	}

	@Override
	public boolean onClickBackButton() {
		boolean handled = false;

		try {
			int position = mContentPager.getPager().getCurrentItem();
			// From any tab but the first, back jumps to tab 0 without animation and consumes the
			// event.
			if (position != 0) {
				mContentPager.getPager().setCurrentItem(0, false);
				return true;
			}

			// On the first tab the content may handle back itself; if it does not, the call falls
			// through to the superclass.
			AsyncViewFrame pos = (AsyncViewFrame) mContentPager.getPager().findViewWithTag(position);
			if (pos != null) {
				View view = pos.getContent();
				if (view instanceof BackbuttonListener) {
					BackbuttonListener listener = (BackbuttonListener) view;
					handled = listener.onClickBackButton();
				}
			}
		} catch (InterruptedException e) {
			LoggerFactory.getLogger(this.getClass()).error("Could not go back!", e);
		}

		return handled || super.onClickBackButton();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mContentPager != null) {
			// Removing the adapter lets the pager destroy its pages, and clearing the enum field
			// stops the shared constant from holding a runnable that points at this view's pager.
			mContentPager.setAdapter(null);
		}

		Tab.PRODUCTS.onClickSupport = null;
	}

}
