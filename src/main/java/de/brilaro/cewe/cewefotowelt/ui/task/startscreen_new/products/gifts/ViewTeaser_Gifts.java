/*
 * Shows the gifts teaser: an image plus a footer with an open-in-browser button whose target URL
 * is fetched off the main thread. The constructor forks background work that sets the image and
 * its scale type, then posts the footer setup to the main thread with the button disabled. Once
 * the URL is obtained through a per-key-account cache, a second main-thread post enables the
 * button and attaches a listener that opens the browser and logs a tracking action. If no URL is
 * obtained, the button stays disabled.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.gifts;

import android.text.format.DateUtils;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ExternalAction;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.TimedCache;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewTeaserFooterButton;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTeaser;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.concurrent.Forked;

import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

public class ViewTeaser_Gifts extends ViewTeaser{
	/**
	 * Id under which the footer's button is registered and later looked up to set its text,
	 * enabled state and click listener.
	 */
	private final String mOpenInBrowserButtonId = "openInBrowser";
	ViewTeaserFooterButton mFooter;

	public ViewTeaser_Gifts(final ViewContext viewContext){
		super(viewContext.getContext());
		mFooter = new ViewTeaserFooterButton(getContext());
		// load content
		Forked.fork(() -> {
			isLoaded();
			setImage(R.drawable.prod_sub_gifts);
			// The scale type name comes from a string resource; the enum valueOf throws
			// IllegalArgumentException if it matches no ScaleType constant.
			ViewResourceImage.ScaleType scaleType = ViewResourceImage.ScaleType
					.valueOf(getContext().getString(R.string.startscreen_teaser_image_scaleType_gifts));
			getImage().setImageScaleType(scaleType);

			mFooter.isLoaded();
			// Footer view changes are posted to the main thread; the button starts disabled so it
			// cannot be clicked before a URL is known.
			main.run(() -> {
				setFooter(mFooter);
				mFooter.setText(getResources().getString(R.string.startscreen_more_subtitle));
				mFooter.addButton(mOpenInBrowserButtonId);
				mFooter.setButtonText(mOpenInBrowserButtonId, getResources().getString(R.string.st_tile_more_open_browser));
				mFooter.setButtonEnabled(mOpenInBrowserButtonId, false);
			});
			try{
				String shopUrl = getUrlGifts();
				// A null URL means the fetch failed, so the button is left disabled.
				if(shopUrl != null){
					main.run(() -> {
						mFooter.setButtonEnabled(mOpenInBrowserButtonId, true);
						mFooter.setButtonClickListener(mOpenInBrowserButtonId, sa_more(shopUrl));
					});
				}
			}
			catch(InterruptedException e){
				// An interrupt ends the background work without enabling the button.
				return;
			}
		});
	}

	/**
	 * Returns the URL for the gifts shop from the XTCI service through TimedCache, whose fetch
	 * lambda blocks on getURLMoreAsync().get(). A failed fetch arrives as ExecutionException, is
	 * logged as a warning and yields null; InterruptedException is passed on to the caller.
	 */
	private String getUrlGifts() throws InterruptedException{
		final UIController uiController = UIController.getInstance(getContext());
		CWMCustomization customization = uiController.getCEWE().getModule(CWMCustomization.class);
		XTCIService xtci = uiController.getCEWE().getModule(CWMXTCIService.class).getXTCI();

		// cache the URL per keyaccount for one week
		int accountId = xtci.getClientData().getKeyaccountId();
		// The int is concatenated onto an empty string to form the key, so key account 42 gives
		// the key "42" in the "persistent:more/IPS" cache.
		TimedCache.Token cachedData = new TimedCache.Token("persistent:more/IPS", "" + accountId,
				DateUtils.WEEK_IN_MILLIS);

		try{
			return TimedCache.loadOrFetch(cachedData, () -> xtci.getURLMoreAsync().get());
		}
		catch(ExecutionException e){
			LoggerFactory.getLogger(ViewTeaser_Gifts.class).warn("Failed to load URL for Gifts", e);
		}
		return null;
	}

	/**
	 * Builds the button's listener: it opens the given URL via UIController, then logs an
	 * ExternalAction.COPS action with type LOG_ONLY.
	 */
	private View.OnClickListener sa_more(final String shopUrl){
		return view -> {
			UIController uiController = UIController.getInstance(getContext());
			uiController.openBrowser(getContext(), shopUrl);

			Tracking.logAction(new TrackingAction(ExternalAction.COPS.name(), ActionType.LOG_ONLY));
		};
	}
}
