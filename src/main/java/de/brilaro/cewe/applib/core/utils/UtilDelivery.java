package de.brilaro.cewe.applib.core.utils;

import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a delivery type for an article or category, falling back to mail order.
 */
public class UtilDelivery {

    /**
     * Will return <code>DeliveryType.MAIL_ORDER</code> if it is available or if no delivery types are available,
     * otherwise the first deliveryType in the list of available deliveryTypes is returned
     */
    public static DeliveryType getMailOrderOrFirstAvailableDeliveryType(ArticleProvider articleProvider, int articleID) {
        // Mail order wins when it is offered and also when nothing is offered at all.
        DeliveryType defaultDelivery = DeliveryType.MAIL_ORDER;

        List<DeliveryType> deliveryTypes;

        try {
            deliveryTypes = articleProvider.getDeliveryTypes(articleID);
        } catch (EntityNotFoundException e) {
            deliveryTypes = new ArrayList<>();
        }

        // Example: types [PICKUP, MAIL_ORDER] give MAIL_ORDER; [PICKUP] gives PICKUP; [] gives
        // MAIL_ORDER.
        return !deliveryTypes.contains(defaultDelivery) && deliveryTypes.size() > 0
                ? deliveryTypes.get(0)
                : defaultDelivery;
    }


    /**
     * Will return <code>DeliveryType.MAIL_ORDER</code> if it is available or if no delivery types are available,
     * otherwise the first deliveryType in the list of available deliveryTypes is returned
     */
    public static DeliveryType getMailOrderOrFirstAvailableDeliveryType(ArticleProvider articleProvider, ArticleCategory articleCategory) {
        DeliveryType defaultDelivery = DeliveryType.MAIL_ORDER;

        List<DeliveryType> deliveryTypes;

        try {
            deliveryTypes = articleProvider.getDeliveryTypes(new ArticleCategory[]{articleCategory});
        } catch (EntityNotFoundException e) {
            // An unknown category is treated like one with no delivery types, which yields mail
            // order.
            deliveryTypes = new ArrayList<>();
        }

        return !deliveryTypes.contains(defaultDelivery) && deliveryTypes.size() > 0
                ? deliveryTypes.get(0)
                : defaultDelivery;
    }
}
