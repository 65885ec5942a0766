/*
 * Classifies a cart as DFM only when its settings' delivery type is ON_SITE.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.xtci.enums.DeliveryType;

public class UtilCheckout {

	public static boolean isDfmCart(CartState cartState) {
		return cartState.getSettings().getDeliveryType() == DeliveryType.ON_SITE;
	}

}
