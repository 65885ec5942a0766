/*
 * Base screen for one step of the product assistant. The constructor sets up the action bar,
 * stores the InfoAssistent settings, adds the LayoutFrame host and then calls the subclass's
 * createContentView. The subclass hands its view to setContentView, which stacks that view above a
 * price-information strip and a bottom navigation bar. The settings and the bar visibility are
 * written to a Bundle in onSaveInstanceState and read back by the Bundle constructor.
 * AssistentItem holds one tile's data, and AssistentItemComparator orders the tiles.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewKt;

import com.google.common.collect.ComparisonChain;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.ui.AbsTimeline;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.ViewPriceInformation;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.log.Log;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

public abstract class AbsUISAssistent<UICtrl extends UIController<?>, Activity extends WDYActivity>
		extends AbsUIS<UICtrl, Activity>
		implements AbsTimeline {
	/**
	 * base class for tiles used for the "product assistent"
	 */
	public static class AssistentItem {
		private String caption;
		/**
		 * AdapterTiles decodes this resource when it is greater than zero; otherwise it uses the
		 * small drawable future.
		 */
		private int drawableResource;
		/**
		 * Both images are filled by futures, and their getters block until the futures finish.
		 */
		private Future<Drawable> smallDrawable;
		private Future<Drawable> bigDrawable;
		private Money money;
		private int selectionOrder;
		/**
		 * Tie-breaker in AssistentItemComparator, and the only sort key when either item has no
		 * money.
		 */
		private int order;
		private int paddingLeft, paddingTop, paddingRight, paddingBot;
		/**
		 * an unique identifier
		 */
		private String id;
		private boolean isMulticolor;
		/**
		 * AbsViewProjectOptions selects the first item in the list that has this flag set.
		 */
		private boolean selected;

		public void setMoney(Money money) {
			this.money = money;
		}

		public Money getMoney() {
			return money;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getSelectionOrder() {
			return selectionOrder;
		}

		public void setSelectionOrder(int selectionOrder) {
			this.selectionOrder = selectionOrder;
		}

		public int getDrawableResource() {
			return drawableResource;
		}

		public void setDrawableResource(int drawable) {
			drawableResource = drawable;
		}

		public void setSmallDrawable(Future<Drawable> drawable) {
			this.smallDrawable = drawable;
		}

		/**
		 * Blocks the calling thread until the future completes; any exception or interruption
		 * returns null, the same as when no future was set.
		 */
		public Drawable getSmallDrawable() {
			if (smallDrawable != null) {
				try {
					return smallDrawable.get();
				} catch (Throwable t) {
				}
			}
			return null;
		}

		public String getCaption() {
			return caption;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * AdapterTiles passes these four values unchanged to the tile's setImagePadding.
		 */
		public void setPadding(int left, int top, int right, int bot) {
			this.paddingLeft = left;
			this.paddingTop = top;
			this.paddingRight = right;
			this.paddingBot = bot;
		}

		public int getPaddingLeft() {
			return paddingLeft;
		}

		public int getPaddingTop() {
			return paddingTop;
		}

		public int getPaddingRight() {
			return paddingRight;
		}

		public int getPaddingBot() {
			return paddingBot;
		}

		public void setIsMulticolor(boolean isMulticolor) {
			this.isMulticolor = isMulticolor;
		}

		public boolean isMulticolor() {
			return isMulticolor;
		}

		public void setMulticolor(boolean isMulticolor) {
			this.isMulticolor = isMulticolor;
		}

		public Drawable getBigDrawable() {
			if (bigDrawable != null) {
				try {
					return bigDrawable.get();
				} catch (Throwable t) {
				}
			}
			return null;
		}

		public void setBigDrawable(Future<Drawable> bigDrawable) {
			this.bigDrawable = bigDrawable;
		}
	}

	/**
	 * sorts items: smallest money amount first, then by order
	 */
	public static class AssistentItemComparator implements Comparator<AssistentItem> {
		@Override
		public int compare(AssistentItem a, AssistentItem b) {
			if (a.getMoney() == null || b.getMoney() == null) {
				return a.order - b.order;
			}
			return ComparisonChain.start()
					.compare(a.getMoney().intValue(), b.getMoney().intValue())
					.compare(a.order, b.order)
					.result();
		}
	}

	/**
	 * Fixed id, set before the content view's ABOVE rule reads it in setContentView, so that rule
	 * can point at the price strip.
	 */
	public static final int VIEW_PRICE_INFO_ID = 1;
	protected ViewButtonNavigationBottomBar mBottomBar;
	protected LayoutFrame mViewContent;
	protected boolean mFormatMoneyOf = true;
	protected CWResources mCWResources;
	protected InfoAssistent mSettings;
	protected List<Future<?>> mRenderFutures = new LinkedList<>();
	/**
	 * Sets the starting visibility of each bottom bar built in setContentView, and is saved with
	 * the instance state.
	 */
	private boolean isBottomBarVisible;

	/**
	 * Reads the "settings" and "isBottomBarVisible" keys written by onSaveInstanceState, so the
	 * key names must match on both sides.
	 */
	public AbsUISAssistent(UICtrl controller, Bundle ins) throws SwitchingException {
		this(controller, UtilBundle.unmarshallFrom(ins, "settings", InfoAssistent.class),
				ins.getBoolean("isBottomBarVisible"));
	}

	/**
	 * Order matters: the action bar is configured first, then settings, resources and the host
	 * frame are set, and createContentView comes last so that it can use all of them.
	 */
	public AbsUISAssistent(UICtrl controller, InfoAssistent settings, boolean isBottomBarVisible) throws SwitchingException {
		super(controller, "workspace");
		UIController.CWActionbarConfigurator actionbarConfigurator = getActionbarConfigurator();
		// A getResIdActionBar result of -1 gives an empty title; the up action's handler returns
		// goBack's result.
		actionbarConfigurator.setHierarchyUpAction(getResIdActionBar() != -1 ? getRString(getResIdActionBar()) : "",
				item -> goBack());
		actionbarConfigurator.setTimeLineProgress(getTimelineProgress());
		actionbarConfigurator.enableSideMenu(getStandardSideMenu(true));
		actionbarConfigurator.apply();
		setBackgroundColor(Color.WHITE, false);

		mSettings = settings;
		mCWResources = getController().getCEWE().getModule(CWMResources.class).getFactory();
		addView(mViewContent = new LayoutFrame(mContext));
		this.isBottomBarVisible = isBottomBarVisible;
		// This runs inside the base constructor, before subclass field initializers and
		// constructor bodies, so it can rely only on state assigned above.
		createContentView();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle outs = super.onSaveInstanceState();
		UtilBundle.marshallInto(outs, "settings", mSettings);
		outs.putBoolean("isBottomBarVisible", isBottomBarVisible);
		return outs;
	}

	/**
	 * Delegates to the subclass and always reports the action as handled.
	 */
	protected boolean goBack() {
		goBackToPriorUIState();
		return true;
	}

	@Override
	protected boolean releasePriorStateChange(Runnable goNext) {
		return false;
	}

	@Override
	protected abstract void goBackToPriorUIState();

	protected int getResIdActionBar() {
		return -1;
	}

	@SuppressWarnings("unused")
	private void printDEBUG(InfoAssistent settings) {
		if (settings == null) {
			return;
		}
		Log.d(getClass(), "## AbsUISAssistent - settings >>> id Article:"
				+ settings.getIdArticle() + ", category: "
				+ settings.getCategory() + ", paper: "
				+ settings.getPaper() + ", cover:"
				+ settings.getCover() + ", style: "
				+ settings.getStyle());
	}

	public void setFormatMoneyOf(boolean value) {
		mFormatMoneyOf = value;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getController().getWidth();
		int h = getController().getHeight();
		// Ignores l, r and b: the content spans from t down to the controller's height, across the
		// controller's full width.
		mViewContent.layout(0, t, w, h);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mViewContent.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Each call builds a new wrapper and a new bottom bar, reassigns mBottomBar and replaces
	 * whatever mViewContent showed before.
	 */
	public void setContentView(View contentView) {
		RelativeLayout parentLayout = new RelativeLayout(mContext);
		{
			ViewPriceInformation productPricePerItem = new ViewPriceInformation(mContext);
			if (isPriceInformationVisible()) {
				productPricePerItem.setVisibility(View.VISIBLE);
			} else {
				productPricePerItem.setVisibility(View.GONE);
			}
			// Ids must be set before addRule calls getId below; otherwise the ABOVE rules would
			// point at no view.
			productPricePerItem.setId(VIEW_PRICE_INFO_ID);
			productPricePerItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the price strip moves forward to the price list with all categories.
					ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,
							getController(),
							"Coming from assistant",
							PriceListCategories.allCategories(), null, null);
				}
			});

			mBottomBar = new ViewButtonNavigationBottomBar(mContext);
			ViewKt.setVisible(mBottomBar, isBottomBarVisible);
			mBottomBar.setId(View.generateViewId());
			// The next button is routed to the subclass's nextView.
			mBottomBar.setNextButtonClickListener(this::nextView);

			RelativeLayout.LayoutParams buttonBarParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parentLayout.addView(mBottomBar, buttonBarParams);

			RelativeLayout.LayoutParams infoButtonParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Stacking from the bottom: the bar at the parent's bottom, the price strip above the
			// bar, and the content between the top and the price strip.
			infoButtonParams.addRule(RelativeLayout.ABOVE, mBottomBar.getId());
			parentLayout.addView(productPricePerItem, infoButtonParams);

			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentParams.addRule(RelativeLayout.ABOVE, productPricePerItem.getId());
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			parentLayout.addView(contentView, contentParams);

		}

		mViewContent.switchView(parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), false);
		parentLayout.bringToFront();
	}

	protected abstract void createContentView();

	@Override
	protected void release() {
		super.release();
	}

	/**
	 * Returns mController as the concrete UICtrl type, so subclasses need no casts.
	 */
	@Override
	public UICtrl getController() {
		return mController;
	}

	protected abstract void nextView(View view);

	protected abstract boolean isPriceInformationVisible();

	public InfoAssistent getSettings() {
		return mSettings;
	}

}
