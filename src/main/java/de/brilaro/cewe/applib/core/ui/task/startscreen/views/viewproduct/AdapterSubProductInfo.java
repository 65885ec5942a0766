package de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;

/** The info line of a {@link SubProductInfo}: its most pages and its delivery time. */
public class AdapterSubProductInfo {

	public static String getDeliveryString(String deliveryInDays, Context context) {
		return context.getString(R.string.st_tile_delivery_in_days, deliveryInDays);
	}

	public static String getPagesAndDeliveryString(int maxPages, String deliveryInDays, Context context) {
		return context.getString(R.string.st_tile_max_pages, maxPages) + " · " + getDeliveryString(deliveryInDays, context);
	}
}
