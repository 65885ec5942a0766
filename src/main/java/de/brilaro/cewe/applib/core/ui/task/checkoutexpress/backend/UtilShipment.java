package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.cewe.xtci.model.ShipmentMethodExcluded;
import de.brilaro.cewe.xtci.model.ShipmentMethods;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which shipment methods and shipping destinations a cart's parts allow.
 */
public class UtilShipment {

    /**
     * The order service's shipment methods that the cart can be shipped with: none unless the
     * cart can be delivered by mail, and none that excludes an article of the cart.
     */
    public static Set<ShipmentMethod> getAllowedShipmentMethods(List<OrderPart> orderParts, XTCIService xtci, CartOrderpartsCalculations calculation,
                                                                Set<DeliveryType> deliveryTypes) throws XTCIException, XTCIServiceException {
        Set<ShipmentMethod> res = new LinkedHashSet<>();
        if (deliveryTypes == null || !deliveryTypes.contains(DeliveryType.MAIL_ORDER)) {
            return res;
        }
        ShipmentMethods methods = xtci.getOrderingDetails().getContent().getShipmentMethods();
        if (methods == null || methods.getMethods() == null) {
            return res;
        }
        Set<String> articleIds = new HashSet<>();
        for (OrderPart part : orderParts) {
            articleIds.add(Integer.toString(part.getArticleId()));
        }
        for (ShipmentMethod method : methods.getMethods()) {
            if (!excludes(method.getExcludeds(), articleIds)) {
                res.add(method);
            }
        }
        return res;
    }

    private static boolean excludes(List<ShipmentMethodExcluded> excludeds, Collection<String> articleIds) {
        if (excludeds != null) {
            for (ShipmentMethodExcluded excluded : excludeds) {
                if (articleIds.contains(excluded.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The destinations the cart can be shipped to: one (the shipping address) unless the cart is
     * picked up at a point of sales, which is then noted as the indicator.
     */
    public static Set<ShippingDestination> determineShippingAddresses(List<OrderPart> orderParts, CEWECartProperties properties, Set<CartIndicator> cartIndicators) {
        Set<ShippingDestination> res = new HashSet<>();
        if (properties.getDeliveryType() == DeliveryType.POINT_OF_SALES) {
            cartIndicators.add(CartIndicator.SHPADR_NA_DUE_TO_DELIVERYPOS);
        } else if (!orderParts.isEmpty()) {
            res.add(new ShippingDestination());
        }
        return res;
    }
}
