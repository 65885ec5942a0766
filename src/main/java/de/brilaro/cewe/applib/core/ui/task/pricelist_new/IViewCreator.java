/*
 * Builds the four per-category step views of the price list; each creator receives the shared
 * state and a click listener that advances to the next step.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.view.View;

public interface IViewCreator {
	/**
	 * Title shown for the given state.
	 */
	String getTitleForState(PriceListState currentState);

	View createCoverOrSizeView(PriceListState priceLState, View.OnClickListener onClickListener);

	View createFormatOrTypeView(PriceListState priceListState, View.OnClickListener onClickListener);

	View createPaperView(PriceListState priceListState, View.OnClickListener onClickListener);

	View createPriceListView(PriceListState priceListState, View.OnClickListener onClickListener);
}
