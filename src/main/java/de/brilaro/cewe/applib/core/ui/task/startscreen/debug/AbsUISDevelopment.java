/*
 * Abstract start screen base that sets up the action bar and hosts one content frame, which
 * subclasses fill through setContentView. The constructor sets the background, then configures the
 * action bar: an up action that calls goBackUpAction, a menu resource, and a listener that turns
 * the logo item into a disabled image. Only after that does it create the frame and add it. Layout
 * and measuring are passed straight to that frame. Subclasses must supply the price list
 * categories.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.debug;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.views.ViewImage;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.core.log.Log;

import java.util.List;

public abstract class AbsUISDevelopment<UICtrl extends UIController<?>, Activity extends WDYActivity>
		extends	AbsUIS<UICtrl, Activity> {

	public static boolean			DEBUG_FLIPPING_TILES = true;
	private LayoutFrame				mViewContent;

	public AbsUISDevelopment(UICtrl controller) throws SwitchingException {
		super(controller, "startscreen");

		setBackgroundColor(controller.getDefaultColorBackground(), false);

		// The up action, menu resource and menu listener are all registered before apply() is
		// called further down.
		UIController.CWActionbarConfigurator mActionbarConfigurator = getActionbarConfigurator();
		Log.w(getClass(), "Setting ActionBarCustomViewTitle from AbsUISDevelopment! (Title: cewe fotowelt)");
		mActionbarConfigurator.setHierarchyUpAction("cewe fotowelt", new StandardActionbarConfigurator.OnMenuItemClicked() {
			@Override
			public void onMenuItemClicked(MenuItem menuItem) {
				goBackUpAction();
			}
		});

		mActionbarConfigurator.setActionbarMenu(R.menu.main_activity_logo);

		mActionbarConfigurator.setListenerOnCreateOptionsMenu(new StandardActionbarConfigurator.ListenerOnCreateOptionsMenu() {
			@Override
			public void onCreateOptionsMenu(Menu menu) {
				// The logo item shows this image as its action view and is disabled, so it
				// displays the logo but cannot be clicked.
				ViewImage actionview = new ViewImage(mContext);
				actionview.setBitmap(R.drawable.start_logo_corporate_topbar);

				final MenuItem menuItem = menu.findItem(R.id.logo);
				// findItem returns null when the inflated menu has no logo entry, and then the
				// item is left untouched.
				if (menuItem != null) {
					menuItem.setEnabled(false);
					menuItem.setActionView(actionview);
				}
			}
		});

		mActionbarConfigurator.apply();

		// The frame is created here because onLayout, onMeasure and setContentView all use it
		// without a null check.
		mViewContent = new LayoutFrame(getContext());

		addView(mViewContent);
	}

	@Override
	public String getName() {
		return "development";
	}

	@Override
	protected boolean releasePriorStateChange(Runnable nexttask) {
		// Always returns false and never runs nexttask.
		return false;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Uses the controller's size rather than the passed right and bottom, but keeps the passed
		// top, so the frame spans from top to the controller height.
		final int w = mController.getWidth();
		final int h = mController.getHeight();

		mViewContent.layout(0, top, w, h);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passes the parent's measure specs to the content frame unchanged.
		mViewContent.measure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setContentView(View view) {
		// -1 and -1 are MATCH_PARENT for both width and height, so each new view fills the frame.
		mViewContent.switchView(view, new ViewGroup.LayoutParams(-1, -1), false);
	}


	@Override
	protected void release() {
		super.release();
	}


	@Override
	public boolean dispatchBackButtonClick() {
		// Returns true for every back button click.
		return true;
	}


	/**
	 * @return liste von pricelistcategories
	 */
	protected abstract List<PriceListCategories> getCategoriesToPricelist();
}
