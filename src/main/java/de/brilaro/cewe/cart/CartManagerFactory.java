/*
 * Creates the cart manager for a cart; every call builds a new XTCICartManager from the cart,
 * workspace, resources and XTCI service.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartManager;

public class CartManagerFactory {
    public static CartManager manageCart(Cart cart, CWWorkspace workspace, CWResources res, XTCIService xtci) {
        return new XTCICartManager(cart, workspace, res, xtci);
    }

}
