package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import de.brilaro.cewe.xtci.enums.DeliveryType;

import java.util.Map;

/**
 * Takes the calculated carts of every available delivery type once they are known.
 */
public interface DeliveryUpdatedConsumer {
    void updateDelivery(Map<DeliveryType, ModelCart> allModelCarts);
}
