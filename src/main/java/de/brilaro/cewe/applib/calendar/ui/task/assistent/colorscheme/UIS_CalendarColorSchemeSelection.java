/*
 * Runs the colour-scheme step of the calendar assistant. Both constructors store the
 * InfoAssistent, which is either passed in or restored from a saved bundle, and then call setup,
 * which configures the action bar, the button bar and the fragment. The price for the article and
 * design element is fetched on a background thread through ViewThreads, and only the resulting
 * button-bar changes run on the main thread. If no price details come back, the button bar's info
 * area is left as it was. onSaveInstanceState writes the same two bundle keys that the restoring
 * constructor reads.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent.colorscheme;

import android.os.Bundle;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.cal.UIS_AssistentTitleCAL;
import de.brilaro.cewe.applib.calendar.ui.task.util.UtilPriceDetailsCalendar;
import de.brilaro.cewe.applib.core.ui.AbsFragmentUIS;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.Collections;

public class UIS_CalendarColorSchemeSelection extends AbsFragmentUIS<CalendarColorSchemeSelectionFragment>
{
	/**
	 * Holds the article id and design element id used for the price lookup, and is passed on to
	 * the fragment and to the next assistant step.
	 */
	private InfoAssistent     mInfoAssistent;
	private ViewThreads       mViewThreads;

	public UIS_CalendarColorSchemeSelection(UIController uic, InfoAssistent infoAssistent) throws SwitchingException
    {
		super(uic, CalendarColorSchemeSelectionFragment::new, R.id.CalendarColorSchemeSelectionFragment);
		// Has to be set before setup(), because the background price lookup and the next-button
		// lambda both read it.
		mInfoAssistent = infoAssistent;

		setup();
	}

	public UIS_CalendarColorSchemeSelection(UIController uic, Bundle saveStateBundle) throws SwitchingException
	{
		// The "super" key pairs with the entry written in onSaveInstanceState.
		super(uic, CalendarColorSchemeSelectionFragment::new, R.id.CalendarColorSchemeSelectionFragment, saveStateBundle.getParcelable("super"));

		mInfoAssistent = saveStateBundle.getParcelable( "mInfoAssistent" );

		setup();

	}

	private void setup()
	{
		// Bound to the fragment view and used to move work between a background thread and the
		// main thread.
		mViewThreads = new ViewThreads( getFragmentView() );

		getActionbarConfigurator().setTitle( R.string.pb_button_colorscheme );
		// The price lookup stays off the main thread, and interrupts of this thread are ignored.
		mViewThreads.switchThreadIgnoreInterrupt( () -> {
			final QuantitativePriceDetails priceDetails =
					UtilPriceDetailsCalendar.getPriceDetails( getContext(), mInfoAssistent.getIdArticle(), mInfoAssistent.getDesignElementId() );
			if (priceDetails == null) {
				return;
			}

			// The button bar is only touched inside this main-thread block.
			mViewThreads.main( () -> {
				getButtonBar().showInfoIcon();
				getButtonBar().setInfoText( priceDetails.getTotalPrice() );
				getButtonBar().setPopupView( priceDetails.getSimplePopupView( getContext() ) );
				// Tapping the price popup opens the price list limited to the calendar category.
				getButtonBar()
						.setPopupClickListener( v -> PricelistActivity.launch( getContext(), Collections.singletonList( PriceListCategories.CALENDAR ), ArticleCategory.Calendar ) );
			} );
		} );

		getActionbarConfigurator().setHierarchyUpAction( menuItem -> dispatchBackButtonClick() );
		getActionbarConfigurator().apply();

		// Passes a factory for the title step, which receives the same InfoAssistent, instead of a
		// ready-made instance.
		getButtonBar().setNextButtonClickListener( v -> { setGoingForward( () -> new UIS_AssistentTitleCAL( getController(), mInfoAssistent ) ); } );
		getButtonBar().setNextButtonSubText( getContext().getString( R.string.button_to_startmonth_selection ) );
		showButtonBar();

		getFragmentView().withFragment(fragment -> {
			fragment.setInfoAssistent(mInfoAssistent);
		});
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		Bundle bundle = new Bundle();
		// Keys must match those read by the Bundle constructor, or the restored step loses its
		// InfoAssistent or base state.
		bundle.putParcelable( "super", super.onSaveInstanceState() );
		bundle.putParcelable( "mInfoAssistent", mInfoAssistent );
		return bundle;

	}
}
